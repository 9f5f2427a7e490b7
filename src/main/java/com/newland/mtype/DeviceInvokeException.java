package com.newland.mtype;

/**
 * 设备调用异常
 */
public class DeviceInvokeException extends RuntimeException {

    public DeviceInvokeException(String message) {
        super(message);
    }
}
