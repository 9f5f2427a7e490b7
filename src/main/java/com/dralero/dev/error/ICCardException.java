/*
 * Reports IC card errors under device id 3, the id DeviceErrorHandler maps to this class, and puts
 * the error id in its reason.
 */
package com.dralero.dev.error;

public class ICCardException extends DeviceIndicationException {
    private static final long serialVersionUID = 2;

    public ICCardException(short errorId) {
        super((byte) 3, errorId);
    }

    @Override
    public String getErrorReason() {
        return "IC卡错误：" + getErrorId();
    }
}
