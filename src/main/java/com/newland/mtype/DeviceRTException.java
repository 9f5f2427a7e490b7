package com.newland.mtype;

/**
 * 设备调用运行时异常
 */
public class DeviceRTException extends RuntimeException {

    public DeviceRTException(int code, String message) {
        super(code + ": " + message);
    }

    public DeviceRTException(int code, String message, Throwable cause) {
        super(code + ": " + message, cause);
    }
}
