package com.newland.mtype.module.common.pin;

/**
 * 随机键盘: 不参与随机排列的按键
 */
public class KeyboardRandom {
    private final byte[] exceptRandoms;

    public KeyboardRandom(byte[] exceptRandoms) {
        this.exceptRandoms = exceptRandoms;
    }

    public byte[] getExceptRandoms() {
        return exceptRandoms;
    }
}
