package com.dralero.dev.pinpad;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * IGetPinListener 的远程代理：按 IGetPinListener$Stub.onTransact 的事务码和读取顺序写入参数
 */
class IGetPinListener$Stub$Proxy implements IGetPinListener {
	private IBinder mRemote;

	IGetPinListener$Stub$Proxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return this.mRemote;
	}

	private static Parcel start() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.dralero.dev.pinpad.IGetPinListener");
		return data;
	}

	private void call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.mRemote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void onCancel() throws RemoteException {
		call(1, start());
	}

	public void onFailed(int ret, String msg) throws RemoteException {
		Parcel data = start();
		data.writeInt(ret);
		data.writeString(msg);
		call(2, data);
	}

	public void onInputChanged(int length) throws RemoteException {
		Parcel data = start();
		data.writeInt(length);
		call(3, data);
	}

	public void onSuccess(byte[] pinBlock) throws RemoteException {
		Parcel data = start();
		data.writeByteArray(pinBlock);
		call(4, data);
	}
}
