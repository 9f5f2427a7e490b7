package com.newland.audio;

/**
 * 错误码及描述
 */
final class DeviceError {
    static final DeviceError WRITE_ERROR = new DeviceError(-1, "audio track write error");
    static final DeviceError PLAYBACK_ERROR = new DeviceError(-1, "audio track playback error");
    static final DeviceError RECORDER_INIT_FAILED = new DeviceError(-2, "audio recorder init failed");
    static final DeviceError RECORDER_READ_FAILED = new DeviceError(-2, "audio recorder read failed");
    static final DeviceError TIMEOUT = new DeviceError(-3, "timeout");

    // errors reported by the device
    private static final DeviceError[] DEVICE_ERRORS = {
            new DeviceError(-4, "KSN/密钥尚未设置"),
    };

    int code;
    final String message;

    DeviceError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    static DeviceError fromCode(byte code) {
        for (DeviceError e : DEVICE_ERRORS) {
            if (e.code == code)
                return e;
        }
        return new DeviceError(code, "unknown error");
    }
}
