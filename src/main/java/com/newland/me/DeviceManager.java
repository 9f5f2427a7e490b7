package com.newland.me;

import android.content.Context;

import com.newland.device.DeviceController;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * 设备管理: 按驱动类名连接设备, 断开时通知监听者
 */
public class DeviceManager {
    private Context context;
    private K21Driver driver;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private Device device;

    public void init(Context context, String driverClass, NSConnV100ConnParams params,
                     DeviceEventListener<ConnectionCloseEvent> closeListener) {
        try {
            this.driver = (K21Driver) Class.forName(driverClass).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DeviceRTException(-1, "no driver " + driverClass, e);
        }
        this.context = context;
        this.closeListener = closeListener;
    }

    /**
     * 连接设备; 终端没有K21服务时抛出异常
     */
    public void connect() {
        device = driver.connect(context);
    }

    public Device getDevice() {
        return device;
    }

    public void disconnect() {
        DeviceController.getInstance(context).close();
        device = null;
        if (closeListener != null) {
            closeListener.onEvent(new ConnectionCloseEvent(), closeListener.getUIHandler());
        }
    }
}
