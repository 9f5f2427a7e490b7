package com.newland.mtype.module.common.security;

/**
 * 认证结果
 */
public class AuthenticationResult {

    /**
     * 认证结果码, 设备以1字节返回
     */
    public enum ResultCode {
        SUCCESS((byte) 0x00),
        FAILED((byte) 0x01);

        private final byte code;

        ResultCode(byte code) {
            this.code = code;
        }

        public static ResultCode valueOf(byte code) {
            for (ResultCode r : values()) {
                if (r.code == code) {
                    return r;
                }
            }
            return null;
        }
    }

    private final ResultCode resultCode;
    private final byte[] outData;
    private final byte[] randomData;

    public AuthenticationResult(ResultCode resultCode, byte[] outData) {
        this(resultCode, outData, null);
    }

    public AuthenticationResult(ResultCode resultCode, byte[] outData, byte[] randomData) {
        this.resultCode = resultCode;
        this.outData = outData;
        this.randomData = randomData;
    }
}
