package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEvent;

/**
 * 密码输入事件: 取消, 失败, 按键通知或输入完成(密文, KSN, 输入长度)
 */
public class PinInputEvent extends DeviceEvent {

    /**
     * 按键通知
     */
    public enum NotifyStep {
        ENTER,
        BACKSPACE
    }

    private NotifyStep notifyStep;
    private byte[] encryptedPin;
    private byte[] ksn;
    private int inputLength;

    public PinInputEvent() {
    }

    public PinInputEvent(Exception e) {
        super(e);
    }

    public PinInputEvent(NotifyStep notifyStep) {
        this.notifyStep = notifyStep;
    }

    public PinInputEvent(byte[] encryptedPin, byte[] ksn, int inputLength) {
        this.encryptedPin = encryptedPin;
        this.ksn = ksn;
        this.inputLength = inputLength;
    }

    public PinInputEvent(int inputLength, byte[] encryptedPin, byte[] ksn) {
        this(encryptedPin, ksn, inputLength);
    }

    public PinInputEvent(byte[] encryptedPin, int inputLength, byte[] ksn) {
        this(encryptedPin, ksn, inputLength);
    }

    public byte[] getEncryptedPin() {
        return encryptedPin;
    }
}
