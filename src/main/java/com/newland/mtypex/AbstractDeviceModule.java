package com.newland.mtypex;

import com.newland.mtype.event.DeviceEvent;
import com.newland.mtypex.command.CommandResponse;

/**
 * 设备模块基类, 即{@link AbstractModule}
 */
public abstract class AbstractDeviceModule extends AbstractModule {

    /**
     * 应答转为事件
     */
    public interface ResponseConverter {
        DeviceEvent toEvent(CommandResponse response);
    }

    public AbstractDeviceModule(DeviceContext context) {
        super(context);
    }
}
