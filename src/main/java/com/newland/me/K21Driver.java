package com.newland.me;

import android.content.Context;

import com.newland.me.cardreader.K21CardReaderImpl;
import com.newland.me.iccard.K21ICCardModule;
import com.newland.mtypex.BaseDevice;

/**
 * K21设备驱动: 打开K21通道, 登记其上的标准模块
 */
public class K21Driver {

    public K21Driver() {
    }

    public BaseDevice connect(Context context) {
        BaseDevice device = new BaseDevice(context);
        device.register(new K21ICCardModule(device));
        device.register(new K21CardReaderImpl(device));
        return device;
    }
}
