/*
 * Reports magnetic stripe card errors under device id 2, the id DeviceErrorHandler maps to this
 * class; ids 129 and 130 get specific reasons, and any other id gets a generic text ending in the
 * id.
 */
package com.dralero.dev.error;

public class MagCardException extends DeviceIndicationException {
    public static final short EXP_MAGCARD_CANCELED = 129;
    public static final short EXP_MAGCARD_SWIP_FAILED = 130;
    private static final long serialVersionUID = -58970261665358686L;

    public MagCardException(short errorId) {
        super((byte) 2, errorId);
    }

    @Override
    public String getErrorReason() {
        switch (this.mErrorId) {
            case EXP_MAGCARD_CANCELED:
                return "刷卡被取消";
            case EXP_MAGCARD_SWIP_FAILED:
                return "刷卡失败";
            default:
                return "磁条卡错误：" + getErrorId();
        }
    }
}
