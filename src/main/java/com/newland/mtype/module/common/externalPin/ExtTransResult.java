package com.newland.mtype.module.common.externalPin;

/**
 * 外接密码键盘透传结果
 */
public class ExtTransResult {
    private final int resultCode;
    private final byte[] resultData;

    public ExtTransResult(int resultCode, byte[] resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }
}
