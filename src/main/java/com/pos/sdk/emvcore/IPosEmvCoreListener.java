package com.pos.sdk.emvcore;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPosEmvCoreListener extends IInterface {
    void onCardDetected(int category) throws RemoteException;
    void onInfo(int what, int extra) throws RemoteException;
    void onError(int what, int extra) throws RemoteException;
}
