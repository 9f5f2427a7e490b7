package com.newland.mtype.module.common.emv;

/**
 * EMV工作模式, 设备以1字节接收
 */
public enum EmvWorkingMode {
    GENERAL((byte) 0x00);

    private final byte code;

    EmvWorkingMode(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static EmvWorkingMode valueOf(byte code) {
        for (EmvWorkingMode m : values()) {
            if (m.code == code) {
                return m;
            }
        }
        return null;
    }
}
