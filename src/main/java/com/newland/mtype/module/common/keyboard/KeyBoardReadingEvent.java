package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.event.DeviceEvent;

import java.math.BigDecimal;

/**
 * 键盘输入事件: 每次按键带已输入的值, 按确认键结束; 无参为取消
 */
public class KeyBoardReadingEvent extends DeviceEvent {

    private final boolean finished;
    private final Object value;

    public KeyBoardReadingEvent() {
        this.finished = false;
        this.value = null;
    }

    public KeyBoardReadingEvent(Exception e) {
        super(e);
        this.finished = false;
        this.value = null;
    }

    public KeyBoardReadingEvent(boolean finished, BigDecimal value) {
        this.finished = finished;
        this.value = value;
    }

    public KeyBoardReadingEvent(boolean finished, String value) {
        this.finished = finished;
        this.value = value;
    }

    /**
     * @return 是否以功能键结束输入
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * @return 已输入的值: 金额或数字为BigDecimal, 密码或字符串为String
     */
    public Object getValue() {
        return value;
    }
}
