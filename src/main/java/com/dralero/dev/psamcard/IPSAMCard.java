package com.dralero.dev.psamcard;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IPSAMCard extends IInterface {
    BinderRet reset() throws RemoteException;

    BinderRet sendApdu(byte[] apdu) throws RemoteException;

    int setCLK(byte value) throws RemoteException;

    int setETU(byte value) throws RemoteException;
}
