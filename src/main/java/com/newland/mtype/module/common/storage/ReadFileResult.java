package com.newland.mtype.module.common.storage;

/**
 * 读文件结果
 */
public class ReadFileResult {

    /**
     * 读文件结果码, 设备以1字节返回
     */
    public enum ReadFileResultCode {
        SUCCESS((byte) 0x00),
        CMD_READFILE_FAILED((byte) 0x01);

        private final byte code;

        ReadFileResultCode(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        public static ReadFileResultCode valueOf(byte code) {
            for (ReadFileResultCode r : values()) {
                if (r.code == code) {
                    return r;
                }
            }
            return null;
        }
    }

    private final ReadFileResultCode resultCode;
    private final int length;
    private final byte[] data;

    public ReadFileResult(ReadFileResultCode resultCode, int length, byte[] data) {
        this.resultCode = resultCode;
        this.length = length;
        this.data = data;
    }

    public ReadFileResultCode getResultCode() {
        return resultCode;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }
}
