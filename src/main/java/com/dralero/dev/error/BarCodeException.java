/*
 * Reports barcode scanner failures under device id 15, the id DeviceErrorHandler maps to this
 * class, and picks a reason text from the error id.
 */
package com.dralero.dev.error;

public class BarCodeException extends DeviceIndicationException {
    public static final short EXP_BARCODE_CANCELED = 129;
    public static final short EXP_BARCODE_FAILED = 130;
    private static final long serialVersionUID = 1;

    public BarCodeException(short errorId) {
        super((byte) 15, errorId);
    }

    @Override
    public String getErrorReason() {
        switch (this.mErrorId) {
            case EXP_BARCODE_CANCELED:
                return "扫码被取消";
            case EXP_BARCODE_FAILED:
                return "扫码失败";
            // Any other id, for example 131, gets the generic text with the number appended.
            default:
                return "扫码设备错误：" + getErrorId();
        }
    }
}
