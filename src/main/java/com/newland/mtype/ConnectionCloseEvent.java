package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

/**
 * 设备连接关闭事件
 */
public class ConnectionCloseEvent extends DeviceEvent {
}
