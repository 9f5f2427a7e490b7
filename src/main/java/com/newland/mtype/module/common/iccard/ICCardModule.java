package com.newland.mtype.module.common.iccard;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/**
 * 接触式IC卡模块
 */
public interface ICCardModule extends Module {
    /**
     * 上电
     *
     * @return ATR, 卡座无卡时为null
     */
    byte[] powerOn(ICCardSlot slot, ICCardType type);

    void powerOff(ICCardSlot slot, ICCardType type);

    /**
     * 发送APDU
     *
     * @return 响应APDU(数据, SW1, SW2)
     */
    byte[] call(ICCardSlot slot, ICCardType type, byte[] apdu, long timeout, TimeUnit unit);
}
