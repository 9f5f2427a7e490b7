/*
 * Service-side dispatcher for business requests. onTransact checks the token, reads the arguments
 * in the proxy's order, and calls sendRequest, subscribePush or cancel on the subclass. Callback
 * binders are converted with BizCallbackStub.asInterface or BizPushCallbackStub.asInterface, which
 * yields a proxy for a callback that lives in another process. No reply is written, since the
 * proxy sends these calls one-way.
 */
package com.renletro.biz;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BizManagerStub extends Binder implements BizManager {

	public static BizManager asInterface(IBinder b) {
		if (b == null) {
			return null;
		}
		IInterface iin = b.queryLocalInterface("cn.weipass.service.IBizManager");
		return iin != null && iin instanceof BizManager ? (BizManager) iin : new BizManagerProxy(b);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString("cn.weipass.service.IBizManager");
			return true;
		case 1:
			data.enforceInterface("cn.weipass.service.IBizManager");
			String _arg0 = data.readString();
			byte[] _arg1 = data.createByteArray();
			// A null binder from the client gives a null callback.
			BizCallback _arg2 = BizCallbackStub.asInterface(data.readStrongBinder());
			this.sendRequest(_arg0, _arg1, _arg2);
			return true;
		case 2:
			data.enforceInterface("cn.weipass.service.IBizManager");
			String _arg0_ = data.readString();
			BizPushCallback _arg1_ = BizPushCallbackStub.asInterface(data.readStrongBinder());
			this.subscribePush(_arg0_, _arg1_);
			return true;
		case 3:
			data.enforceInterface("cn.weipass.service.IBizManager");
			String _arg0__ = data.readString();
			this.cancel(_arg0__);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}

}
