/*
 * Receives card-state callbacks from the remote card service and posts each one, wrapped in a task
 * with this proxy, to the manager's main-looper handler, so listener handling moves off the
 * calling thread.
 */
package com.dralero.dev.rfcard;

import android.nfc.Tag;
import android.os.RemoteException;

class RFCardHostLisenerProxy extends ICardStateListener$Stub {

    RFCardHostListener mListener;
    final RFCardManager manager;
    public RFCardHostLisenerProxy(RFCardManager manager, RFCardHostListener listener) {
        this.manager = manager;
        mListener = listener;
    }

    @Override
    public void onCardDetected(final int cardType,final Tag tag) {
        manager.mHandler.post(new CardDetectedTask(this, cardType, tag));
    }

    @Override
    public void onCardLost() throws RemoteException {
        manager.mHandler.post(new CardLostTask(this));
    }




}
