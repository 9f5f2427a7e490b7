package com.newland.mtypex.protocol;

/**
 * 设备应答, 即{@link CommandResponse}
 */
public class DeviceResponse extends CommandResponse {
}
