package com.pax.idcard;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;

/**
 * The resident ID card (ISO 14443-B) on the PAX contactless reader, on top of PiccManager.
 */
public class IdCardReader {
    private static final byte DETECT_MODE_B = 'B';
    private static final int RECEIVE_LENGTH = 1024;
    private static IdCardReader instance;

    public static synchronized IdCardReader getInstance() {
        if (instance == null) {
            instance = new IdCardReader();
        }
        return instance;
    }

    /** A PAX device is one whose RF reader can be reached. */
    public boolean isPaxDevice() {
        try {
            return PiccManager.getInstance() != null;
        } catch (PiccException e) {
            return false;
        }
    }

    public byte getDetectMode() {
        return DETECT_MODE_B;
    }

    /** The card's answer (data and SW), or null if the exchange failed. */
    public byte[] exePiccCommand(byte[] cmd) {
        try {
            return PiccManager.getInstance().piccCmdExchange(cmd, RECEIVE_LENGTH);
        } catch (PiccException e) {
            e.printStackTrace();
            return null;
        }
    }
}
