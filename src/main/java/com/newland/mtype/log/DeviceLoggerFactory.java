package com.newland.mtype.log;

/**
 * 设备日志工厂
 */
public class DeviceLoggerFactory {

    public static DeviceLogger getLogger(Class<?> clazz) {
        return new DeviceLogger(clazz.getSimpleName());
    }
}
