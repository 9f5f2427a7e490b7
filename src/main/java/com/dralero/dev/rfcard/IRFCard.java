package com.dralero.dev.rfcard;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IRFCard extends IInterface {
    BinderRet registCardHostListener(ICardStateListener listener) throws RemoteException;

    void unregistCardHostListener() throws RemoteException;

    int setLed(byte[] flash) throws RemoteException;

    int pwmBeep(byte[] time) throws RemoteException;

    BinderRet reset() throws RemoteException;

    int halt() throws RemoteException;

    int state() throws RemoteException;

    BinderRet sendApdu(byte[] apdu) throws RemoteException;

    int getType() throws RemoteException;

    BinderRet getATQA() throws RemoteException;

    BinderRet operaM1(byte[] data) throws RemoteException;

    BinderRet operaFelica(byte[] data) throws RemoteException;
}
