/*
 * Signals bad arguments; DeviceErrorHandler.exceptionToCode turns it into ERROR_ARGS (-6), and
 * throwException(-6) creates it again.
 */
package com.dralero.dev.error;

public class DeviceArgsException extends DeviceBaseException {
    private static final long serialVersionUID = 1;

    public DeviceArgsException() {
    }

    public DeviceArgsException(String message) {
        super(message);
    }

    @Override
    public String getErrorReason() {
        return "参数错误";
    }
}
