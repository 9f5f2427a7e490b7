/*
 * Reports ID card read errors, with specific reasons for cancel, failure and timeout (ids 129 to
 * 131) and a generic text with the id for anything else.
 */
package com.dralero.dev.error;

public class IDCardException extends DeviceIndicationException {
    public static final short EXP_IDCARD_READ_CANCLE = 129;
    public static final short EXP_IDCARD_READ_FAILED = 130;
    public static final short EXP_IDCARD_READ_TIMEOUT = 131;
    private static final long serialVersionUID = -58970261665358686L;

    public IDCardException(short errorId) {
        // Device id 0 is mapped by DeviceErrorHandler to a different class, so a code packed from
        // this exception is decoded through that class and not this one.
        super((byte) 0, errorId);
    }

    @Override
    public String getErrorReason() {
        switch (this.mErrorId) {
            case EXP_IDCARD_READ_CANCLE:
                return "读卡取消";
            case EXP_IDCARD_READ_FAILED:
                return "读卡失败";
            case EXP_IDCARD_READ_TIMEOUT:
                return "读卡超时";
            default:
                return "身份证读取错误：" + getErrorId();
        }
    }
}
