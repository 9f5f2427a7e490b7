package com.dralero.dev.rfcard;

import android.nfc.Tag;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICardStateListener extends IInterface {
    void onCardDetected(int cardType, Tag tag) throws RemoteException;

    void onCardLost() throws RemoteException;
}
