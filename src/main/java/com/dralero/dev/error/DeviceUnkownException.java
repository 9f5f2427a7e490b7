package com.dralero.dev.error;

public class DeviceUnkownException extends DeviceBaseException {
    private static final long serialVersionUID = 1;

    public DeviceUnkownException() {
    }

    @Override
    public String getErrorReason() {
        return "未知错误";
    }
}
