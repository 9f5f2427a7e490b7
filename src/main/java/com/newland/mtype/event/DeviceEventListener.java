package com.newland.mtype.event;

import android.os.Handler;

/**
 * 设备事件监听
 */
public interface DeviceEventListener<E extends DeviceEvent> {

    void onEvent(E event, Handler handler);

    /**
     * @return 事件投递的Handler, 为null时在工作线程直接回调
     */
    Handler getUIHandler();
}
