package com.renletro.photo;

import android.os.RemoteException;

public abstract class PhotographCallbackStub {

	public abstract void onResult(int result, String data) throws RemoteException;
}
