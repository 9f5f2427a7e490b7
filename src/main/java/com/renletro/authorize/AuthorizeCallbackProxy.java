package com.renletro.authorize;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AuthorizeCallbackProxy implements AuthorizeCallback {

	private IBinder remote;

	AuthorizeCallbackProxy(IBinder b) {
		remote = b;
	}

	@Override
	public void onResult(int result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeCallback");
			_data.writeInt(result);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}
}
