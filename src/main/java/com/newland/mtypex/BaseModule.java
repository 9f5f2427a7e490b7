package com.newland.mtypex;

/**
 * K21设备上的模块基类, 即{@link AbstractModule}
 */
public abstract class BaseModule extends AbstractModule {

    public BaseModule(BaseDevice device) {
        super(device);
    }
}
