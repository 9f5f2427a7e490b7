/*
 * Turns EMV core callbacks received through IPosEmvCoreListener$Stub into Messages on the
 * manager's event handler: info posts what 1, error what 2 and card detected what 3, with the int
 * arguments in arg1 and arg2.
 */
package com.pos.sdk.emvcore;

import android.os.Message;

class EmvCoreListener extends IPosEmvCoreListener$Stub {
    final  PosEmvCoreManager manager;
    EmvCoreListener(PosEmvCoreManager manager) {
        this.manager = manager;
    }

    // 3: card detected
    @Override
    public void onCardDetected(int category) {
        // While mEventHandler is null the event is dropped, not queued.
        if(manager.mEventHandler != null) {
            // Card detection carries one value, so arg2 is fixed at 0.
            Message m = manager.mEventHandler.obtainMessage(3, category, 0);
            manager.mEventHandler.sendMessage(m);
        }
    }

    // 1: info
    @Override
    public void onInfo(int what, int extra) {
        if(manager.mEventHandler != null) {
            Message m = manager.mEventHandler.obtainMessage(1, what, extra);
            manager.mEventHandler.sendMessage(m);
        }
    }

    // 2: error
    @Override
    public void onError(int what, int extra) {
        if(manager.mEventHandler != null) {
            Message m = manager.mEventHandler.obtainMessage(2, what, extra);
            manager.mEventHandler.sendMessage(m);
        }
    }

}
