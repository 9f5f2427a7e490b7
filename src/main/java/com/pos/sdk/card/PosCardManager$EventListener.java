package com.pos.sdk.card;

public interface PosCardManager$EventListener {
    void onCardDetected(PosCardManager manager, int cardType);

    void onError(PosCardManager manager, int what, int extra);

    void onInfo(PosCardManager manager, int what, int extra);
}
