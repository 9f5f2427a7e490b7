package com.renletro.card;

/**
 * SIM卡指令通道
 */
public interface ReaderCallbackHandler {

    byte[] transmitCard(byte[] apdu);

    void cardPowerOff();
}
