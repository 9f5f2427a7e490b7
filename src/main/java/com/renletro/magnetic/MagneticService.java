package com.renletro.magnetic;

import android.os.IInterface;
import android.os.RemoteException;

public interface MagneticService extends IInterface {

	void init(String packageName) throws RemoteException;

	byte[] read() throws RemoteException;
}
