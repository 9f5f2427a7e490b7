package com.pos.sdk.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder proxy for a security listener in another process: each call goes as the transaction that
 * IPosSecurityListener$Stub.onTransact reads.
 */
class IPosSecurityListener$Stub$Proxy implements IPosSecurityListener {
    private final IBinder mRemote;

    IPosSecurityListener$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    private static Parcel start() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("IPosSecurityListener");
        return data;
    }

    private void call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void onInfo(String info) throws RemoteException {
        Parcel data = start();
        data.writeString(info);
        call(1, data);
    }

    public void onError(int err) throws RemoteException {
        Parcel data = start();
        data.writeInt(err);
        call(2, data);
    }

    public void onKeyboardShow(String inputOut) throws RemoteException {
        Parcel data = start();
        data.writeString(inputOut);
        call(3, data);
    }

    public void onKeyboardInput(int keycode) throws RemoteException {
        Parcel data = start();
        data.writeInt(keycode);
        call(4, data);
    }

    public void onPedGetPinBlockRet(int retCode, String pData) throws RemoteException {
        Parcel data = start();
        data.writeInt(retCode);
        data.writeString(pData);
        call(5, data);
    }

    public void onPedVerifyPinRet(int retCode) throws RemoteException {
        Parcel data = start();
        data.writeInt(retCode);
        call(6, data);
    }

    public void onHwSelftCheckRet(int retCode, String info) throws RemoteException {
        Parcel data = start();
        data.writeInt(retCode);
        data.writeString(info);
        call(7, data);
    }

    public void onHwSensorTriggered(int triggerCause) throws RemoteException {
        Parcel data = start();
        data.writeInt(triggerCause);
        call(8, data);
    }

    public void onPedKeyManage(int retCode, String info) throws RemoteException {
        Parcel data = start();
        data.writeInt(retCode);
        data.writeString(info);
        call(9, data);
    }
}
