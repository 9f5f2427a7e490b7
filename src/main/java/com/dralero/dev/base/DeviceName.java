package com.dralero.dev.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设备服务的名称：bName 为系统服务中注册的 binder 名，sName 为拉起服务的 action
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeviceName {
    String bName();

    String sName();
}
