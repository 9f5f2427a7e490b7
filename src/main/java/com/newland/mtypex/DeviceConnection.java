package com.newland.mtypex;

/**
 * 设备环境, 即{@link DeviceContext}
 */
public interface DeviceConnection extends DeviceContext {
}
