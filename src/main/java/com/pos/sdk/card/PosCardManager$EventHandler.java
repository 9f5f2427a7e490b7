/*
 * Runs on the looper the manager chose and turns each queued card message into a call on every
 * registered listener, keyed by message code 1 for info, 2 for error and 3 for a detected card.
 * Each case holds the lock on the manager's listener list while it walks a copy of that list. A
 * listener's exception is logged instead of rethrown, so one failing listener does not stop the
 * others from being called.
 */
package com.pos.sdk.card;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.PosLog;

import java.util.ArrayList;

class PosCardManager$EventHandler extends Handler {
    private PosCardManager mCardManager;
    final PosCardManager manager;
    
    /**
     * The manager passes itself for both arguments: manager2 supplies the listener list, and
     * posCardManager is the instance handed to each listener callback.
     */
    public PosCardManager$EventHandler(PosCardManager manager2, PosCardManager posCardManager, Looper looper) {
        super(looper);
        
        manager = manager2;
        this.mCardManager = posCardManager;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // info
                synchronized (manager.mListeners) {
                    // The lock is reentrant, so a listener that registers or unregisters from
                    // inside its callback changes mListeners during this loop; iterating a copy
                    // avoids a ConcurrentModificationException in that case.
                    for (PosCardManager$EventListener tmpListener : new ArrayList<PosCardManager$EventListener>(manager.mListeners)) {
                        try {
                            if (PosCardManager.DEBUG) {
                                PosLog.d("PosCardManager", "onInfolistener= " + tmpListener);
                            }
                            // arg1 and arg2 carry the what and extra values from the listener's
                            // onInfo, unchanged.
                            tmpListener.onInfo(this.mCardManager, msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            PosLog.e("PosCardManager", "Listener for onInfo failed", e);
                        }
                    }
                }
                return;
            case 2: // error
                synchronized (manager.mListeners) {
                    for (PosCardManager$EventListener tmpListener : new ArrayList<PosCardManager$EventListener>(manager.mListeners)) {
                        try {
                            if (PosCardManager.DEBUG) {
                                PosLog.d("PosCardManager", "onError listener= " + tmpListener);
                            }
                            tmpListener.onError(this.mCardManager, msg.arg1, msg.arg2);
                        } catch (Exception e2) {
                            PosLog.e("PosCardManager", "Listener for onError failed", e2);
                        }
                    }
                }
                return;
            case 3: // card detected
                synchronized (manager.mListeners) {
                    for (PosCardManager$EventListener tmpListener : new ArrayList<PosCardManager$EventListener>(manager.mListeners)) {
                        try {
                            if (PosCardManager.DEBUG) {
                                PosLog.d("PosCardManager", "onCardDetected listener= " + tmpListener);
                            }
                            // Only arg1 carries data here; the sender puts 0 in arg2.
                            tmpListener.onCardDetected(this.mCardManager, msg.arg1);
                        } catch (Exception e3) {
                            PosLog.e("PosCardManager", "Listener for onCardDetected failed", e3);
                        }
                    }
                }
                return;
            // Any other message code is ignored.
            default:
        }
    }
}
