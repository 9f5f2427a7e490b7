package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEvent;

/**
 * K21读卡器事件: 检测结果, 或检测中的通知数据; 无参为取消
 */
public class K21CardReaderEvent extends DeviceEvent {

    private final OpenCardReaderResult result;
    private final byte[] notifyData;

    public K21CardReaderEvent() {
        this.result = null;
        this.notifyData = null;
    }

    public K21CardReaderEvent(Exception e) {
        super(e);
        this.result = null;
        this.notifyData = null;
    }

    public K21CardReaderEvent(OpenCardReaderResult result) {
        this.result = result;
        this.notifyData = null;
    }

    public K21CardReaderEvent(byte[] notifyData) {
        this.result = null;
        this.notifyData = notifyData;
    }
}
