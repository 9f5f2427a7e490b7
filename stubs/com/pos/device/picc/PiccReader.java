// Stand-in for com.pos.device.picc.PiccReader of the Huazhirong POS device SDK: the contactless reader. A worker
// watches the field for the simulated card of standin.IsoCard; a type-B card searched with type 2 is reported
// as an ID card (0, 7) and activated. Nothing within the timeout is reported as (-1, 0).
package com.pos.device.picc;

import com.pos.device.SDKException;

import standin.FieldWatcher;
import standin.IsoCard;

public class PiccReader {
    private static final int TYPE_B = 2;
    private static final int CARD_ID = 7;
    private static final int RESULT_TIMEOUT = -1;
    private static final PiccReader sInstance = new PiccReader();

    private Thread worker;

    public static PiccReader getInstance() {
        return sInstance;
    }

    public synchronized void startSearchCard(int timeoutMs, final byte[] types, final PiccReaderCallback callback) {
        if (worker != null) {
            worker.interrupt();
        }
        worker = FieldWatcher.start("PiccReader-search", timeoutMs, () -> {
            IsoCard card = IsoCard.inField();
            if (card == null || card.category() != IsoCard.CATEGORY_PICC || card.type() != 'B' || !searches(types, TYPE_B)) {
                return false;
            }
            card.activate();
            IdentityCard.getInstance().card = card;
            callback.onSearchResult(0, CARD_ID);
            return true;
        }, () -> callback.onSearchResult(RESULT_TIMEOUT, 0));
    }

    private static boolean searches(byte[] types, int type) {
        for (byte t : types) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    public synchronized void stopSearchCard() throws SDKException {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public synchronized void release() throws SDKException {
        IsoCard card = IdentityCard.getInstance().card;
        if (card != null) {
            card.halt();
        }
        IdentityCard.getInstance().card = null;
    }
}
