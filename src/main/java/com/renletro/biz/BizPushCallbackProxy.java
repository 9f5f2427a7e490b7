package com.renletro.biz;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BizPushCallbackProxy implements BizPushCallback {

	private IBinder remote;

	BizPushCallbackProxy(IBinder b) {
		remote = b;
	}

	@Override
	public void onPush(byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IBizPushCallback");
			_data.writeByteArray(data);
			remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
		} finally {
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
