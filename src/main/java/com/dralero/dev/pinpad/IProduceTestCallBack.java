package com.dralero.dev.pinpad;

import android.os.IInterface;
import android.os.RemoteException;

public interface IProduceTestCallBack extends IInterface {
	void excute(String result) throws RemoteException;

	void onFailed(int errcode, String des) throws RemoteException;

	void onSuccess() throws RemoteException;
}
