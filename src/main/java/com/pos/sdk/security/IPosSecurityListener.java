package com.pos.sdk.security;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPosSecurityListener extends IInterface {
    void onError(int err) throws RemoteException;
    void onHwSelftCheckRet(int retCode, String info) throws RemoteException;
    void onHwSensorTriggered(int triggerCause) throws RemoteException;
    void onInfo(String info) throws RemoteException;
    void onKeyboardInput(int keycode) throws RemoteException;
    void onKeyboardShow(String inputOut) throws RemoteException;
    void onPedGetPinBlockRet(int retCode, String pData) throws RemoteException;
    void onPedKeyManage(int retCode, String info) throws RemoteException;
    void onPedVerifyPinRet(int retCode) throws RemoteException;
}
