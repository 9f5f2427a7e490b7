package com.newland.mtypex;

import android.content.Context;

import com.newland.device.DeviceController;
import com.newland.device.DeviceException;
import com.newland.mtype.DeviceRTException;

/**
 * K21设备: 打开终端的K21通道, 其上的模块经它发送指令
 */
public class BaseDevice extends AbstractDevice {

    public BaseDevice(Context context) {
        super(new DeviceInvoker(open(context)));
    }

    private static DeviceController open(Context context) {
        DeviceController controller = DeviceController.getInstance(context);
        try {
            controller.open();
        } catch (DeviceException e) {
            throw new DeviceRTException(-1, "open K21 failed", e);
        }
        return controller;
    }
}
