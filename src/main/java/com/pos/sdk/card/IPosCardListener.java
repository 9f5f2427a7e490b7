package com.pos.sdk.card;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPosCardListener extends IInterface {
    void onCardDetected(int cardType) throws RemoteException;
    void onError(int what, int extra) throws RemoteException;
    void onInfo(int what, int extra) throws RemoteException;
}
