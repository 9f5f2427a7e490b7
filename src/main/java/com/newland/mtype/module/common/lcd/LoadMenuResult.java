package com.newland.mtype.module.common.lcd;

/**
 * 下发菜单结果, 设备以1字节返回
 */
public enum LoadMenuResult {
    SUCCESS((byte) 0x00),
    FAILED((byte) 0x01);

    private final byte code;

    LoadMenuResult(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static LoadMenuResult valueOf(byte code) {
        for (LoadMenuResult r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return null;
    }
}
