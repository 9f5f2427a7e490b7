package com.renletro.reader;

/**
 * Callbacks of an audio-jack reader
 */
public interface ReaderDevice {
    void onWaitingForDevice();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onDetectStopped();

    void onDeviceReady();

    void onTimeout();

    void onError(int code, String message);

    void onDataReceived(byte[] data, int sent);

    void onTransferFailed(int sent);
}
