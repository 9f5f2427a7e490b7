package com.dralero.dev.iccard;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IICCard extends IInterface {
    BinderRet reset() throws RemoteException;

    BinderRet sendApdu(byte[] apdu) throws RemoteException;

    int halt() throws RemoteException;

    int state() throws RemoteException;
}
