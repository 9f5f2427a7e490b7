package com.renletro.biz;

import android.os.IInterface;
import android.os.RemoteException;

public interface BizCallback extends IInterface {

	void onData(byte[] data) throws RemoteException;

	void onMessage(String message) throws RemoteException;
}
