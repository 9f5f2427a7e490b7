package com.renletro.bizprovider;

import android.os.IInterface;
import android.os.RemoteException;

import com.renletro.biz.BizCallback;

public interface BizProviderService extends IInterface {

	void register(String packageName, BizCallback callback) throws RemoteException;
}
