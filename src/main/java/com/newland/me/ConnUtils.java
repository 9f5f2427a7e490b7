package com.newland.me;

/**
 * 设备连接工具
 */
public class ConnUtils {
    private static final DeviceManager DEVICE_MANAGER = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return DEVICE_MANAGER;
    }
}
