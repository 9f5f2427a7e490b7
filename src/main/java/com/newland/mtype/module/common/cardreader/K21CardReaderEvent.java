package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEvent;

/**
 * K21读卡事件: 取消, 失败, 读卡中的通知数据或读卡结果
 */
public class K21CardReaderEvent extends DeviceEvent {
    private OpenCardReaderResult result;
    private byte[] notifyData;

    public K21CardReaderEvent() {
    }

    public K21CardReaderEvent(Exception e) {
        super(e);
    }

    public K21CardReaderEvent(OpenCardReaderResult result) {
        this.result = result;
    }

    public K21CardReaderEvent(byte[] notifyData) {
        this.notifyData = notifyData;
    }
}
