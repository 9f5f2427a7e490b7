package com.dralero.dev.rfcard;

import android.nfc.Tag;

public interface RFCardHostListener {
    void onCardDetected(int cardType, Tag tag);

    void onCardLost();
}
