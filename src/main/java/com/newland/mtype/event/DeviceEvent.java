package com.newland.mtype.event;

/**
 * 设备事件; 无参构造为取消, 带异常构造为失败
 */
public class DeviceEvent {

    private final Exception exception;

    public DeviceEvent() {
        this.exception = null;
    }

    public DeviceEvent(Exception exception) {
        this.exception = exception;
    }
}
