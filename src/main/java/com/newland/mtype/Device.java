package com.newland.mtype;

/**
 * 设备, 持有其各模块
 */
public interface Device {

    Module getStandardModule(ModuleType type);

    Module getExModule(String exType);
}
