package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEvent;

/**
 * 读卡事件: 取消, 失败或读卡结果
 */
public class OpenCardReaderEvent extends DeviceEvent {
    private OpenCardReaderResult result;

    public OpenCardReaderEvent() {
    }

    public OpenCardReaderEvent(Exception e) {
        super(e);
    }

    public OpenCardReaderEvent(OpenCardReaderResult result) {
        this.result = result;
    }
}
