package com.newland.mtype.module.common.storage;

/**
 * 写文件结果
 */
public class WriteFileResult {

    /**
     * 写文件结果码, 设备以1字节返回
     */
    public enum WriteFileResultCode {
        SUCCESS((byte) 0x00),
        CMD_WRITE_FAILED((byte) 0x01);

        private final byte code;

        WriteFileResultCode(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static WriteFileResultCode valueOf(byte code) {
            for (WriteFileResultCode r : values()) {
                if (r.code == code) {
                    return r;
                }
            }
            return null;
        }
    }

    private final WriteFileResultCode resultCode;

    public WriteFileResult(WriteFileResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public WriteFileResultCode getResultCode() {
        return resultCode;
    }
}
