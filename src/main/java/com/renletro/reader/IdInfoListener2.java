package com.renletro.reader;

/**
 * 读卡状态监听
 */
public interface IdInfoListener2 {

    void stateChanged(int state);
}
