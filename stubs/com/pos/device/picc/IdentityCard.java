// Stand-in for com.pos.device.picc.IdentityCard of the Huazhirong POS device SDK: the ID card the reader
// activated (standin.IsoCard), answering APDUs with data and SW.
package com.pos.device.picc;

import com.pos.device.SDKException;

import standin.IsoCard;

public class IdentityCard {
    private static final IdentityCard sInstance = new IdentityCard();

    volatile IsoCard card;

    public static IdentityCard getInstance() {
        return sInstance;
    }

    public byte[] transmit(byte[] apdu) throws SDKException {
        IsoCard c = card;
        byte[] answer = c == null ? null : c.transmit(apdu);
        if (answer == null) {
            throw new SDKException("no activated card");
        }
        return answer;
    }
}
