/*
 * Wraps an IdentityCard so callers can exchange raw commands with it; transceive returns the
 * card's response, or null when there is no card or transmit throws, in which case closePiccReader
 * is called.
 */
package com.nordemex.sdk.nfc;

import com.pos.device.SDKException;
import com.pos.device.picc.IdentityCard;

public class NFcB {

    private IdentityCard card;

    NFcB(IdentityCard card) {
        this.card = card;
    }

    public void connect() {
        // 不做实现
    }

    public boolean isconnect() {
        return true;
    }

    public byte[] transceive(byte[] sendData) {
        byte[] data = null;
        if (card != null) {

            try {
                data = card.transmit(sendData);
            } catch (SDKException e) {
                CardManager.getInstance().closePiccReader();
            }
        }
        return data;
    }

    public void close() {
        CardManager.getInstance().closePiccReader();
    }
}
