/*
 * Receives a single-int authorization result over Binder and hands it to the subclass's onResult.
 * The constructor registers this object under the interface descriptor, so asInterface in the same
 * process returns the object itself instead of a proxy. A binder from another process is wrapped
 * in AuthorizeCallbackProxy.
 */
package com.renletro.authorize;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AuthorizeCallbackStub extends Binder implements AuthorizeCallback {

	public AuthorizeCallbackStub() {
		this.attachInterface(this, "cn.weipass.service.authorize.IAuthorizeCallback");
	}

	public static AuthorizeCallback asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.authorize.IAuthorizeCallback");
		// A null result from queryLocalInterface means the binder lives elsewhere, so calls must
		// go through the proxy.
		return iin != null && iin instanceof AuthorizeCallback ? (AuthorizeCallback) iin : new AuthorizeCallbackProxy(b);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("cn.weipass.service.authorize.IAuthorizeCallback");
			return true;
		case 1:
			// enforceInterface checks that the caller wrote the same descriptor token before any
			// argument is read, and throws on a mismatch.
			data.enforceInterface("cn.weipass.service.authorize.IAuthorizeCallback");
			int _arg0 = data.readInt();
			this.onResult(_arg0);
			reply.writeNoException();
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
