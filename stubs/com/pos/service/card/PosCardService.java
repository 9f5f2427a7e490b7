// Stand-in for the POS terminal's card system service "com.pos.service.card" (ICC, PICC, magnetic and
// memory card readers). Its readers see the simulated card of standin.IsoCard; events go to the
// registered IPosCardListener, from the caller's thread or from a detect worker.
package com.pos.service.card;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.pos.sdk.card.IPosCardListener;
import com.pos.sdk.card.IPosCardService$Stub;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FieldWatcher;
import standin.IsoCard;

public class PosCardService extends IPosCardService$Stub {
    private final List<IPosCardListener> listeners = new ArrayList<IPosCardListener>();
    private int openMask;
    private String parameters = "";
    private IsoCard detected;
    private Thread worker;

    public synchronized void registerListener(IPosCardListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterListener(IPosCardListener listener) {
        listeners.remove(listener);
    }

    public synchronized int open(int openMode, Bundle params, IBinder callback) {
        openMask |= openMode;
        return 0;
    }

    public synchronized int close(IBinder callback) {
        openMask = 0;
        detected = null;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        return 0;
    }

    public synchronized void setParameters(String params) {
        parameters = params;
    }

    public synchronized String getParameters() {
        return parameters;
    }

    /** A card of an open category in the field is reported at once; otherwise a worker watches the field until the timeout. */
    public synchronized int detectCard(Bundle params, final int timeoutMs) {
        if (openMask == 0) {
            return -1;
        }
        final Object mode = params == null ? null : params.get(PosCardManager.PICCCARD_READER_KEY_MODE);
        if (detect(mode)) {
            return 0;
        }
        if (worker != null) {
            worker.interrupt();
        }
        worker = FieldWatcher.start("PosCardService-detect", timeoutMs, () -> detect(mode), () -> {
            for (IPosCardListener l : listeners()) {
                try {
                    l.onError(PosCardManager.POSCARD_ERROR_DETECT_TIMEOUT, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
        return 0;
    }

    // Type A / B modes see only a card of that type; the others see any contactless card.
    private boolean detect(Object mode) {
        IsoCard card = IsoCard.inField();
        IPosCardListener[] targets;
        synchronized (this) {
            if (card == null || (openMask & card.category()) == 0) {
                return false;
            }
            if (card.category() == IsoCard.CATEGORY_PICC && mode instanceof Integer
                    && ((Integer) mode == PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_A
                    || (Integer) mode == PosCardManager.PICCCARD_READER_DETECT_CARD_MODE_B)
                    && (Integer) mode != card.type()) {
                return false;
            }
            card.activate();
            detected = card;
            targets = listeners();
        }
        for (IPosCardListener l : targets) {
            try {
                l.onCardDetected(card.category());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private synchronized IPosCardListener[] listeners() {
        return listeners.toArray(new IPosCardListener[0]);
    }

    public synchronized int resetCard() {
        if (detected == null) {
            return -1;
        }
        detected.reset();
        return 0;
    }

    public synchronized int removeCard(Bundle params) {
        if (detected == null) {
            return -1;
        }
        detected.halt();
        detected = null;
        return 0;
    }

    /** Fills the caller's buffers: the data without the status word, and the status word. */
    public synchronized int transmitApduToCard(byte[] inApdu, PosByteArray outPdu, PosByteArray outSw) {
        IsoCard card = IsoCard.inField(); // the one card in the field, whichever service activated it
        byte[] rsp = card == null ? null : card.transmit(inApdu);
        if (rsp == null) {
            return -1;
        }
        outPdu.buffer = Arrays.copyOf(rsp, rsp.length - 2);
        outPdu.len = rsp.length - 2;
        outSw.buffer = Arrays.copyOfRange(rsp, rsp.length - 2, rsp.length);
        outSw.len = 2;
        return 0;
    }

    public synchronized int SidCardTransmitCmd(byte[] cmd, PosByteArray rspData) {
        byte[] rsp = detected == null ? null : detected.transmit(cmd);
        if (rsp == null) {
            return -1;
        }
        rspData.buffer = rsp;
        rspData.len = rsp.length;
        return 0;
    }

    public int openEx(int openMode, String params, IBinder callback) {
        return -1;
    }

    public int closeEx(int type, IBinder callback) {
        return -1;
    }

    public int getCardInfoList(List<PosCardInfo> outList) {
        return -1;
    }

    public int getCardInfo(int cardType, PosCardInfo inStruct) {
        return -1;
    }

    public int detectCardEx(String params, int timeoutMs) {
        return -1;
    }

    public int switchCard(int cardType, Bundle params) {
        return -1;
    }

    public int switchCardEx(int cardType, String params) {
        return -1;
    }

    public int resetCardEx(String params) {
        return -1;
    }

    public int removeCardEx(String params) {
        return -1;
    }

    public int M1CardKeyAuth(int keyType, int addrBlock, byte[] pin, byte[] sn) {
        return -1;
    }

    public int M1CardReadBlock(int addrBlock, PosByteArray rspData) {
        return -1;
    }

    public int M1CardWriteBlock(int addrBlock, byte[] data) {
        return -1;
    }

    public int M1CardOperateBlock(int operatorCode, int operatorBlock, int operatorValue, int targetBlock) {
        return -1;
    }

    public int SidCardGetSidInfo(PosByteArray sidInfo) {
        return -1;
    }

    public int ViccCardTransmitCmd(int cmdType, byte[] cmd, PosByteArray rspData) {
        return -1;
    }

    public int MemoryCardTransmitCmd(byte[] data, PosByteArray rspData) {
        return -1;
    }

    public int PiccCardTransmitCmd(byte[] data, PosByteArray rspData) {
        return -1;
    }

    public int MifareCardTransmitCmd(byte[] cmd, PosByteArray rspData) {
        return -1;
    }

    public int getCurrentOperation() {
        return -1;
    }
}
