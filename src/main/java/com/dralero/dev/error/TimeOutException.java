package com.dralero.dev.error;

public class TimeOutException extends DeviceBaseException {
    private static final long serialVersionUID = 1;

    public TimeOutException() {
    }

    @Override
    public String getErrorReason() {
        return "超时";
    }
}
