package com.newland.mtype;

/**
 * 设备信息
 */
public class DeviceInfo {
    private final DeviceType pid;

    public DeviceInfo(DeviceType pid) {
        this.pid = pid;
    }

    /**
     * @return 设备型号
     */
    public DeviceType getPID() {
        return pid;
    }
}
