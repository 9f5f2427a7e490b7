package com.pos.sdk.security;

public interface EventListener {
    void onError(PosSecurityManager manager, int err);

    void onHwSelftCheckRet(PosSecurityManager manager, int retCode, String info);

    void onHwSensorTriggered(PosSecurityManager manager, int triggerCause);

    void onInfo(PosSecurityManager manager, String info);

    void onKeyboardInput(PosSecurityManager manager, int keycode);

    void onKeyboardShow(PosSecurityManager manager, String inputOut);

    void onPedGetPinBlockRet(PosSecurityManager manager, int retCode, String pData);

    void onPedKeyManage(PosSecurityManager manager, int retCode, String info);

    void onPedVerifyPinRet(PosSecurityManager manager, int retCode);
}
