package com.newland.mtype.module.common.security;

/**
 * K21安全模块
 */
public interface K21SecurityModule extends SecurityModule {
    void turnOnKeySound();

    void turnoffKeySound();

    /**
     * IM81下的确认指令
     */
    void confirmForIM81();
}
