package com.renletro.photo;

import android.os.IInterface;
import android.os.RemoteException;

public interface Photograph extends IInterface {

	void registerCallback(PhotographCallbackStub callback) throws RemoteException;
}
