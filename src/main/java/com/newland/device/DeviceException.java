package com.newland.device;

/**
 * 设备状态异常
 */
public class DeviceException extends Exception {

    public DeviceException(DeviceStatus status, String message) {
        super(status + ": " + message);
    }
}
