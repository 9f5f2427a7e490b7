// Stand-in for the terminal's contact IC card service ("dralero_device_iccard"): passes APDUs to the card
// inserted in the reader; a halted card is deactivated until it is reset.
package com.dralero.standin;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.iccard.IICCard$Stub;

public class ICCardStandIn extends IICCard$Stub {
    private static final int DEV_ID = 3;
    // the stand-in's own error ids
    private static final int NO_CARD = 1;
    private static final int DEACTIVATED = 2;

    private ApduCard card;
    private boolean halted;

    /** Inserts a card (null takes it out). */
    public synchronized void insert(ApduCard card) {
        this.card = card;
        this.halted = false;
    }

    @Override
    public synchronized BinderRet reset() {
        if (card == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        halted = false;
        card.reset();
        return new BinderRet(0, card.atr(), null);
    }

    @Override
    public synchronized BinderRet sendApdu(byte[] apdu) {
        if (card == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        if (halted) {
            return new BinderRet(DeviceWorker.error(DEACTIVATED, DEV_ID));
        }
        return new BinderRet(0, card.transmit(apdu), null);
    }

    @Override
    public synchronized int halt() {
        if (card == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        halted = true;
        return 0;
    }

    @Override
    public synchronized int state() {
        return card == null ? 0 : 1;
    }
}
