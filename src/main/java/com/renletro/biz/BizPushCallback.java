package com.renletro.biz;

import android.os.IInterface;
import android.os.RemoteException;

public interface BizPushCallback extends IInterface {

	void onPush(byte[] data) throws RemoteException;
}
