package com.dralero.dev.pinpad;

import android.os.IInterface;
import android.os.RemoteException;

public interface IGetPinListener extends IInterface {
	void onCancel() throws RemoteException;

	void onFailed(int ret, String msg) throws RemoteException;

	void onInputChanged(int length) throws RemoteException;

	void onSuccess(byte[] pinBlock) throws RemoteException;
}
