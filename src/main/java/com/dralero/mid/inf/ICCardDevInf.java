package com.dralero.mid.inf;

/**
 * 接触式IC卡设备
 */
public interface ICCardDevInf {
    byte[] cardReset() throws Exception;

    void close() throws Exception;

    void halt() throws Exception;

    void open() throws Exception;

    byte[] send(byte[] APDU) throws Exception;

    void setTimeout(int timeout);

    byte status() throws Exception;
}
