package com.renletro.biz;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BizCallbackProxy implements BizCallback {

	private IBinder remote;

	BizCallbackProxy(IBinder b) {
		remote = b;
	}

	@Override
	public void onData(byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizCallback");
			_data.writeByteArray(data);
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public void onMessage(String message) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizCallback");
			_data.writeString(message);
			remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
