package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 异步指令的事件支持
 */
public class DeviceEventSupport {

    /**
     * 应答转为事件
     */
    public interface ResponseHandler {
        DeviceEvent toEvent(CommandResponse response);
    }
}
