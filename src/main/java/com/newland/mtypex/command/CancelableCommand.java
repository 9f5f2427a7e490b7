package com.newland.mtypex.command;

import com.newland.device.DeviceController;

/**
 * 可取消的指令, 执行中取消即向设备发送取消
 */
public abstract class CancelableCommand<R extends CommandResponse> extends AbstractCommand<R> {

    private volatile DeviceController controller;

    /**
     * 发送时由调用者绑定所在设备通道
     */
    public void attach(DeviceController controller) {
        this.controller = controller;
    }

    public void cancel() {
        DeviceController c = controller;
        if (c != null) {
            c.cancel();
        }
    }
}
