package com.dralero.dev.serial;

/**
 * 功能:串口数据接收器<br/>
 */
public interface SerialReceiver {
    void onReceive(byte[] dataBuffer);
}
