/*
 * Client-side half of the authorization interface. Each method writes the interface token and its
 * arguments into a pooled Parcel, sends them to the remote binder under a fixed transaction code,
 * then reads back any exception and the result. The codes and argument order must match
 * AuthorizeServiceStub.onTransact: authorize 1, registerCallback 2, authorizeBatch 3,
 * hasPermission 4, revokePermission 5, isAuthorized 6, isAuthorizedFor 7, getAuthorizeInfo 8.
 * Every call passes flags 0, so it is synchronous and the caller blocks until the service replies.
 */
package com.renletro.authorize;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

class AuthorizeServiceProxy implements AuthorizationService {
	
	/**
	 * Binder of the service end. Every call is sent through it, and asBinder returns it.
	 */
	private IBinder remote;

	AuthorizeServiceProxy(IBinder b) {
		remote = b;
	}

	@Override
	public int authorize(String deviceId, String appKey, String appSecret)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			data.writeString(deviceId);
			data.writeString(appKey);
			data.writeString(appSecret);
			remote.transact(1, data, reply, 0);
			// readException rethrows any exception the service recorded in its reply, before the
			// int result is read. Both Parcels go back to the pool in finally, even when it
			// throws.
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void registerCallback(AuthorizeCallback callback)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try { 
			_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			// A null callback is sent as a null binder, and the stub turns it back into null
			// through AuthorizeCallbackStub.asInterface.
			_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(2, _data, _reply, 0);
			_reply.readException(); 
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public void authorizeBatch(String deviceId, Map<String, String> appKVMap,
			int delay, List<String> appList) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			_data.writeString(deviceId);
			// The stub reads these back with readHashMap and createStringArrayList in the same
			// order: deviceId, map, delay, list.
			_data.writeMap(appKVMap);
			_data.writeInt(delay);
			_data.writeStringList(appList);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
	}

	@Override
	public boolean isAuthorized() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			remote.transact(6, data, reply, 0);
			reply.readException();
			// Booleans travel as ints, so any nonzero value is true; the stub writes 1 or 0.
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean isAuthorizedFor(String appKey) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			data.writeString(appKey);
			remote.transact(7, data, reply, 0);
			reply.readException();
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean hasPermission(String permission, String packagename)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			data.writeString(permission);
			data.writeString(packagename);
			remote.transact(4, data, reply, 0);
			reply.readException();
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public String getAuthorizeInfo() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			remote.transact(8, data, reply, 0);
			reply.readException();
			// The string is read after the exception header, matching the stub's writeNoException
			// followed by writeString.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public boolean revokePermission(String permission, String packagename)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("cn.weipass.service.authorize.IAuthorizeService");
			data.writeString(permission);
			data.writeString(packagename);
			remote.transact(5, data, reply, 0);
			reply.readException();
			return 0 != reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
	
}
