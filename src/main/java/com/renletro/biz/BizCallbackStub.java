/*
 * Receives data and message events over Binder and forwards them to the subclass's onData and
 * onMessage. asInterface wraps a binder from another process in BizCallbackProxy. Unlike the
 * authorization stubs, the handled cases write nothing to the reply Parcel.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BizCallbackStub extends Binder implements BizCallback {

	public static BizCallback asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.IBizCallback");
		return iin != null && iin instanceof BizCallback ? (BizCallback) iin : new BizCallbackProxy(b);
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
			reply.writeString("cn.weipass.service.IBizCallback");
			return true;
		case 1:
			data.enforceInterface("cn.weipass.service.IBizCallback");
			// createByteArray returns a new array, or null when the sender wrote a null array.
			byte[] _arg0 = data.createByteArray();
			this.onData(_arg0);
			return true;
		case 2:
			data.enforceInterface("cn.weipass.service.IBizCallback");
			// Code 2 carries a single string, read in the order it was written.
			String _arg1 = data.readString();
			this.onMessage(_arg1);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
