package com.renletro.biz;

import android.app.Notification;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

class WeiposServiceProxy implements ServiceManager2 {

	private IBinder remote;

	WeiposServiceProxy(IBinder b) {
		remote = b;
	}

	@Override
	public IBinder getService(String name) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
			_data.writeString(name);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
			return _reply.readStrongBinder();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public String getVersion() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
			remote.transact(2, _data, _reply, 0);
			_reply.readException();
			return _reply.readString();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void showNotification(int id, Notification notification) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
			_data.writeInt(id);
			if (notification != null) {
				_data.writeInt(1);
				notification.writeToParcel(_data, 0);
			} else {
				_data.writeInt(0);
			}
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void cancelNotification(String tag) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
			_data.writeString(tag);
			remote.transact(4, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public List<String> getNames() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.IWeiposService");
			remote.transact(5, _data, _reply, 0);
			_reply.readException();
			return _reply.createStringArrayList();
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
