/*
 * Client-side half of the business-request interface. Each method writes the interface token and
 * its arguments and sends them one-way, so transact returns without waiting for the service and no
 * reply Parcel is used. Results come back later through the BizCallback or BizPushCallback binder
 * passed in. Codes 1 to 3 must match BizManagerStub.
 */
package com.renletro.biz;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BizManagerProxy implements BizManager {

	private IBinder remote;

	BizManagerProxy(IBinder b) {
		remote = b;
	}

	@Override
	public void sendRequest(String appId, byte[] params, BizCallback callback)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizManager");
			_data.writeString(appId);
			_data.writeByteArray(params);
			// A null callback is sent as a null binder.
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			// With FLAG_ONEWAY, exceptions thrown by the service are not reported back to this
			// caller.
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void subscribePush(String topic, BizPushCallback callback) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizManager");
			_data.writeString(topic);
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void cancel(String callbackId) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizManager");
			_data.writeString(callbackId);
			remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

}
