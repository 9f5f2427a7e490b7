package com.newland.mtype.module.common.emv;

/**
 * 标签的数据格式: b二进制, n数字(BCD), an字符
 */
public class EmvTagRef {

    private final int tag;
    private final String format;

    public EmvTagRef(int tag, String format) {
        this.tag = tag;
        this.format = format;
    }
}
