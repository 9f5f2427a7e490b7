package com.newland.mtype.module.common.lcd;

/**
 * 键盘输入的显示方式, 设备以1字节接收
 */
public enum DispType {
    NORMAL((byte) 0x00);

    private final byte code;

    DispType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
