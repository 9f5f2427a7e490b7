/*
 * Delivers the Messages posted by EmvCoreListener to every registered listener, on the thread of
 * the Looper passed in. The what code picks the callback (1 info, 2 error, 3 card detected), and
 * arg1 and arg2 become its arguments. Delivery holds the lock on manager.mListeners, so a thread
 * adding or removing listeners waits until the whole round of callbacks ends.
 */
package com.pos.sdk.emvcore;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pos.sdk.PosLog;

import java.util.ArrayList;

class EventHandler extends Handler {

    /**
     * This is the object passed to each listener callback, while the lock and the listener list
     * come from manager. The two differ only if the constructor receives different objects.
     */
    private PosEmvCoreManager mEmvCoreManager;
    final PosEmvCoreManager manager;

    public EventHandler(PosEmvCoreManager manager, PosEmvCoreManager emvReaderManager, Looper looper) {
        super(looper);
        this.manager = manager;
        mEmvCoreManager = emvReaderManager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other what value matches no case and is ignored.
        switch (msg.what) {
            case 1: // info
                synchronized (manager.mListeners) {
                    // The loop walks a snapshot of the list. A listener can then add or remove
                    // listeners from inside its callback without a
                    // ConcurrentModificationException, because the lock is reentrant on this
                    // thread and the live list could otherwise change mid-loop.
                    for (PosEmvCoreManager.EventListener listener : new ArrayList<PosEmvCoreManager.EventListener>(manager.mListeners)) {
                        try {
                            if(PosEmvCoreManager.DEBUG) {
                                PosLog.d("PosEmvCoreManager", "onInfo listener= " + listener);
                            }
                            listener.onInfo(mEmvCoreManager, msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            PosLog.e("PosEmvCoreManager", "Listener for onInfo failed", e);
                            continue;
                        }
                    }
                }
                break;
            case 2: // error
                synchronized (manager.mListeners) {
                    for (PosEmvCoreManager.EventListener listener : new ArrayList<PosEmvCoreManager.EventListener>(manager.mListeners)) {
                        try {
                            if(PosEmvCoreManager.DEBUG) {
                                PosLog.d("PosEmvCoreManager", "onError listener= " + listener);
                            }
                            listener.onError(mEmvCoreManager, msg.arg1, msg.arg2);
                        } catch (Exception e) {
                            PosLog.e("PosEmvCoreManager", "Listener for onError failed", e);
                            continue;
                        }
                    }
                }
                break;
            case 3: // card detected
                synchronized (manager.mListeners) {
                    for (PosEmvCoreManager.EventListener listener : new ArrayList<PosEmvCoreManager.EventListener>(manager.mListeners)) {
                        try {
                            if(PosEmvCoreManager.DEBUG) {
                                PosLog.d("PosEmvCoreManager", "onCardDetected listener= " + listener);
                            }
                            listener.onCardDetected(mEmvCoreManager, msg.arg1);
                        } catch (Exception e) {
                            PosLog.e("PosEmvCoreManager", "Listener for onCardDetected failed", e);
                            continue;
                        }
                    }
                }
                break;
        }

    }
}
