package com.newland.mtypex;

import com.newland.mtype.Device;

/**
 * 模块所在的设备环境
 */
public interface DeviceContext {

    Device getOwner();

    DeviceInvoker getInvoker();
}
