package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

/**
 * K21密码输入事件: 另有输入中刷卡或插卡
 */
public class K21PininutEvent extends DeviceEvent {

    /**
     * 输入中用户的其他操作
     */
    public enum PinState {
        SWIPCARD,
        ICCARD
    }

    private PinInputEvent.NotifyStep notifyStep;
    private PinState pinState;
    private int inputLength;
    private byte[] encryptedPin;
    private byte[] ksn;

    public K21PininutEvent() {
    }

    public K21PininutEvent(Exception e) {
        super(e);
    }

    public K21PininutEvent(PinInputEvent.NotifyStep notifyStep) {
        this.notifyStep = notifyStep;
    }

    public K21PininutEvent(int inputLength, byte[] encryptedPin, byte[] ksn) {
        this(null, inputLength, encryptedPin, ksn);
    }

    public K21PininutEvent(PinState pinState, int inputLength, byte[] encryptedPin, byte[] ksn) {
        this.pinState = pinState;
        this.inputLength = inputLength;
        this.encryptedPin = encryptedPin;
        this.ksn = ksn;
    }
}
