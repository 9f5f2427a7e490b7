/*
 * Receives pushed byte payloads and passes them to the subclass's onPush. The constructor attaches
 * this object under the descriptor, so asInterface in the same process returns it directly. A
 * binder from elsewhere is wrapped in BizPushCallbackProxy. Only code 1 is decoded here.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BizPushCallbackStub extends Binder implements BizPushCallback {

	public BizPushCallbackStub() {
		this.attachInterface(this, "cn.weipass.service.IBizPushCallback");
	}

	public static BizPushCallback asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.IBizPushCallback");
		return iin != null && iin instanceof BizPushCallback ? (BizPushCallback) iin : new BizPushCallbackProxy(b);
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
			reply.writeString("cn.weipass.service.IBizPushCallback");
			return true;
		case 1:
			data.enforceInterface("cn.weipass.service.IBizPushCallback");
			// A null array sent by the caller arrives as null.
			byte[] _arg0 = data.createByteArray();
			this.onPush(_arg0);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
