package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEvent;

/**
 * 开启读卡器事件; 无参为取消
 */
public class OpenCardReaderEvent extends DeviceEvent {

    private final OpenCardReaderResult result;

    public OpenCardReaderEvent() {
        this.result = null;
    }

    public OpenCardReaderEvent(Exception e) {
        super(e);
        this.result = null;
    }

    public OpenCardReaderEvent(OpenCardReaderResult result) {
        this.result = result;
    }
}
