package com.cyrelio.sdk.nfc;

import android.nfc.TagLostException;
import android.nfc.tech.NfcB;

import java.io.IOException;
import java.util.function.UnaryOperator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/** The phone's NfcB link to the card on it: transceive goes to the card stand-in; no answer = the card left. */
@Implements(NfcB.class)
public class ShadowNfcB extends ShadowBasicTagTechnology {
    public static volatile UnaryOperator<byte[]> card;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        UnaryOperator<byte[]> c = card;
        byte[] answer = c == null ? null : c.apply(data);
        if (answer == null) {
            throw new TagLostException("Tag was lost.");
        }
        return answer;
    }
}
