package com.dralero.dev.rfcard;

import android.nfc.Tag;

class CardDetectedTask implements Runnable {
    private final RFCardHostLisenerProxy proxy;
    private final int cardType;
    private final Tag tag;

    CardDetectedTask(RFCardHostLisenerProxy proxy, int cardType, Tag tag) {
        this.proxy = proxy;
        this.cardType = cardType;
        this.tag = tag;
    }

    @Override
    public void run() {
        proxy.mListener.onCardDetected(cardType, tag);
    }
}
