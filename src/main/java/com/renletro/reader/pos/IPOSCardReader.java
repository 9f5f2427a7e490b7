package com.renletro.reader.pos;

import android.nfc.NfcAdapter;

/**
 * POS终端的非接读卡器：寻身份证（找到后回调 onTagDiscovered(null)）、透传APDU，及IC卡操作
 */
public interface IPOSCardReader {

    boolean isConnected();

    boolean findIDCard(NfcAdapter.ReaderCallback callback);

    void stopFindIDCard();

    boolean findICCard();

    void stopFindICCard();

    boolean icCardPowerOn();

    void icCardPowerOff();

    byte[] icCardTransmitApdu(byte[] bytCmd);

    void init();

    /**
     * @return 卡片应答（数据‖SW）后附一个状态字节
     */
    byte[] transceive(byte[] commands);
}
