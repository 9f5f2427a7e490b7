package com.tencent.authsdkapi.callback;

/**
 * 本接口提供AuthSDK初始化的监听器
 * <br/>在任何对外提供的API方法被调用之前，必须调用AuthSDKApi的init方法，
 * 否则，其他API方法将会被内部拦截，并不会进行相应的操作
 * <br/>
 */

public interface AuthSDKCallback {

    /**
     * 初始化结果回调
     * @param isSuccess  true表示成功，false表示失败
     * @param errMsg     错误信息，没有错误时为null
     */
    void authSDKInitResultBack(boolean isSuccess, String errMsg);
}
