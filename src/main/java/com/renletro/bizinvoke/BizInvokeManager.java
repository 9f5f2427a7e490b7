package com.renletro.bizinvoke;

import android.os.IInterface;
import android.os.RemoteException;

public interface BizInvokeManager extends IInterface {

	void registerCallback(String packageName, InvokeCallback callback) throws RemoteException;
}
