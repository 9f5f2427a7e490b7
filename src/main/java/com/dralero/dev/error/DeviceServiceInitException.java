package com.dralero.dev.error;

public class DeviceServiceInitException extends DeviceBaseException {
    private static final long serialVersionUID = 1;

    public DeviceServiceInitException() {
    }

    @Override
    public String getErrorReason() {
        return "设备服务未初始化";
    }
}
