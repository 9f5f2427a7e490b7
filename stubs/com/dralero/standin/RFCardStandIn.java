// Stand-in for the terminal's contactless reader service ("dralero_device_rfcard"): cards are tapped on and
// taken off it; it reports them to the registered listener and passes APDUs to the tapped card's chip.
package com.dralero.standin;

import android.nfc.Tag;
import android.os.Bundle;

import com.dralero.dev.base.BinderRet;
import com.dralero.dev.rfcard.ICardStateListener;
import com.dralero.dev.rfcard.IRFCard$Stub;

public class RFCardStandIn extends IRFCard$Stub {
    private static final int DEV_ID = 8;
    /** The stand-in's own error id: no card in the field. */
    private static final int NO_CARD = 1;
    // android.nfc.tech.TagTechnology ids
    private static final int TECH_NFC_A = 1;
    private static final int TECH_NFC_B = 2;
    private static final int TECH_NFC_F = 4;
    private static final int TECH_MIFARE_CLASSIC = 8;

    private final DeviceWorker worker = new DeviceWorker("rfcard-standin");
    private ICardStateListener listener;
    private int type;
    private byte[] uid;
    private byte[] atqa;
    private byte[] ats;
    private ApduCard chip;
    private boolean halted;
    private byte[] led;
    private byte[] beep;

    /** A card of this type (1 A, 2 B, 4 F, 8 Mifare) is tapped on the reader. */
    public synchronized void tap(int type, byte[] uid, byte[] atqa, byte[] ats, ApduCard chip) {
        this.type = type;
        this.uid = uid;
        this.atqa = atqa;
        this.ats = ats;
        this.chip = chip;
        this.halted = false;
        if (listener != null) {
            ICardStateListener l = listener;
            Tag tag = tag(type, uid, atqa);
            worker.post(() -> l.onCardDetected(type, tag));
        }
    }

    /** The card is taken off the reader. */
    public synchronized void remove() {
        chip = null;
        if (listener != null) {
            ICardStateListener l = listener;
            worker.post(l::onCardLost);
        }
    }

    public synchronized byte[] getLed() {
        return led;
    }

    public synchronized byte[] getBeep() {
        return beep;
    }

    private static Tag tag(int type, byte[] uid, byte[] atqa) {
        Bundle nfcA = new Bundle();
        nfcA.putByteArray("atqa", atqa);
        nfcA.putShort("sak", (short) (type == 8 ? 0x08 : 0x20));
        switch (type) {
            case 2:
                return Tag.createMockTag(uid, new int[]{TECH_NFC_B}, new Bundle[]{new Bundle()}, 0);
            case 4:
                return Tag.createMockTag(uid, new int[]{TECH_NFC_F}, new Bundle[]{new Bundle()}, 0);
            case 8:
                return Tag.createMockTag(uid, new int[]{TECH_NFC_A, TECH_MIFARE_CLASSIC}, new Bundle[]{nfcA, new Bundle()}, 0);
            default:
                return Tag.createMockTag(uid, new int[]{TECH_NFC_A}, new Bundle[]{nfcA}, 0);
        }
    }

    @Override
    public synchronized BinderRet registCardHostListener(ICardStateListener listener) {
        this.listener = listener;
        return new BinderRet(0);
    }

    @Override
    public synchronized void unregistCardHostListener() {
        listener = null;
    }

    @Override
    public synchronized int setLed(byte[] flash) {
        led = flash;
        return 0;
    }

    @Override
    public synchronized int pwmBeep(byte[] time) {
        beep = time;
        return 0;
    }

    @Override
    public synchronized BinderRet reset() {
        if (chip == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        halted = false;
        chip.reset();
        return new BinderRet(0, ats, null);
    }

    @Override
    public synchronized int halt() {
        if (chip == null) {
            return DeviceWorker.error(NO_CARD, DEV_ID);
        }
        halted = true;
        return 0;
    }

    @Override
    public synchronized int state() {
        return chip == null ? 0 : 1;
    }

    @Override
    public synchronized BinderRet sendApdu(byte[] apdu) {
        if (chip == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        if (halted) {
            // a halted card stays silent until it is reset
            return new BinderRet(-2);
        }
        return new BinderRet(0, chip.transmit(apdu), null);
    }

    @Override
    public synchronized int getType() {
        return chip == null ? DeviceWorker.error(NO_CARD, DEV_ID) : type;
    }

    @Override
    public synchronized BinderRet getATQA() {
        if (chip == null) {
            return new BinderRet(DeviceWorker.error(NO_CARD, DEV_ID));
        }
        return new BinderRet(0, atqa, null);
    }

    @Override
    public BinderRet operaM1(byte[] data) {
        return new BinderRet(-1);
    }

    @Override
    public BinderRet operaFelica(byte[] data) {
        return new BinderRet(-1);
    }
}
