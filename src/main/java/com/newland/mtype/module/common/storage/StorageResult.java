package com.newland.mtype.module.common.storage;

/**
 * 记录操作结果, 设备以1字节返回
 */
public enum StorageResult {
    SUCCESS((byte) 0x00),
    FAILED((byte) 0x01);

    private final byte code;

    StorageResult(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }

    public static StorageResult valueOf(byte code) {
        for (StorageResult r : values()) {
            if (r.code == code) {
                return r;
            }
        }
        return null;
    }
}
