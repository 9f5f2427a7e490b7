package com.dralero.dev.memorycard;

import android.os.IInterface;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public interface IMemoryCard4442 extends IInterface
{
    int changePassword(byte[] password) throws RemoteException;

    BinderRet read(byte addr, byte length) throws RemoteException;

    BinderRet readAtrData() throws RemoteException;

    BinderRet readProtectData() throws RemoteException;

    BinderRet readSecureData() throws RemoteException;

    int reset() throws RemoteException;

    int state() throws RemoteException;

    int verify(byte ec, byte[] password) throws RemoteException;

    int write(byte addr, byte[] buffer) throws RemoteException;

    int writeProtectData(byte addr, byte[] buffer) throws RemoteException;
}
