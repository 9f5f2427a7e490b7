package com.dralero.dev.barcode;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IBarCode extends IInterface {
    BinderRet scanBarCode() throws RemoteException;

    void cancelScan() throws RemoteException;
}
