package com.newland.mtype;

import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * 设备, 持有其各模块
 */
public interface Device {

    Module getStandardModule(ModuleType type);

    Module getExModule(String exType);

    DeviceInfo getDeviceInfo();

    void setBundle(NSConnV100ConnParams bundle);
}
