package com.renletro.biz;

import android.os.IInterface;
import android.os.RemoteException;

public interface BizManager extends IInterface {

	void sendRequest(String appId, byte[] params, BizCallback callback) throws RemoteException;

	void subscribePush(String topic, BizPushCallback callback) throws RemoteException;

	void cancel(String callbackId) throws RemoteException;
}
