package com.dralero.dev.error;

public class DeviceBusyException extends DeviceBaseException {
    private static final long serialVersionUID = 1;

    public DeviceBusyException() {
    }

    @Override
    public String getErrorReason() {
        return "设备忙";
    }
}
