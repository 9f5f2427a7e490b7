package com.newland.reader;

import android.content.Context;

import com.newland.audio.AudioReader;
import com.renletro.reader.CSwiperControllerState;
import com.renletro.reader.ReaderDevice;

/**
 * Reader terminal interface abstract
 */
public abstract class CardReader2 {
    //reader not ready error
    public static final int ERROR_NOT_READY = -2;
    //reader timeout error
    public static final int ERROR_TIMEOUT = -3;
    //common error
    public static final int ERROR = -1;
    final static public String VERSION = "3.2.1_ME11";

    /**
     * One reader is shared process-wide, and release() clears it.
     */
    private static CardReader2 instance = null;

    /**
     * Get the shared reader instance; a different device stops detection and switches the device.
     *
     * @param context context
     * @param device  device
     * @return reader instance
     */
    static public CardReader2 getInstance(Context context, ReaderDevice device) {
        // Only the first call builds an AudioReader, and the context of later calls is ignored. A
        // later device that is not equal() to the current one stops detection and replaces the
        // device.
        if (instance == null) {
            synchronized (CardReader2.class) {
                if (instance == null) {
                    instance = new AudioReader(context, device);
                }
            }
        } else {
            ReaderDevice instanceDevice = instance.getDevice();
            if (!instanceDevice.equals(device)) {
                instance.stopDetect();
                instance.setDevice(device);
            }
        }
        return instance;
    }
    public void release() {
        stopDetect();
        // The next getInstance call then builds a new reader.
        instance = null;
    }

    /**
     * get device
     *
     * @return device
     */
    protected ReaderDevice getDevice() {
        // getInstance calls equals() on this value, so a subclass reached through getInstance must
        // return a device.
        return null;
    }

    /**
     * set device
     *
     * @param device device
     */
    protected void setDevice(ReaderDevice device) {
    }

    /**
     * Set reader block size
     *
     * @param size block size
     */
    public abstract void setBlockSize(int size);

    public abstract void setReady(boolean flag);

    /**
     * is ready
     *
     * @return ready flag
     */
    public abstract boolean isReady();

    /**
     * Get reader state
     *
     * @return reader state
     */
    public abstract CSwiperControllerState getState();

    /**
     * Start to find reader
     */
    public abstract void startDetect();

    /**
     * Stop to find reader
     */
    public abstract void stopDetect();

    /**
     * Is headset plugged in device
     *
     * @return true:Yes false:No
     */
    public abstract boolean isHeadsetPlugged();

    /**
     * Send the data to reader
     *
     * @param data data to send
     * @return true:success false:fail
     */
    public abstract boolean sendData(byte[] data);
}
