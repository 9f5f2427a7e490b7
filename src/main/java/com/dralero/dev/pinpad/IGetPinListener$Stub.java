package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IGetPinListener$Stub extends Binder implements IGetPinListener {
	private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IGetPinListener";

	public IGetPinListener$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IGetPinListener asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface ii = obj.queryLocalInterface(DESCRIPTOR);
		if (ii instanceof IGetPinListener) {
			return (IGetPinListener) ii;
		}
		return new IGetPinListener$Stub$Proxy(obj);
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * 事务码按 IGetPinListener 中方法的声明顺序：onCancel 1、onFailed 2、onInputChanged 3、onSuccess 4
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code < 1 || code > 4) {
			return super.onTransact(code, data, reply, flags);
		}
		data.enforceInterface(DESCRIPTOR);
		switch (code) {
			case 1:
				this.onCancel();
				break;
			case 2:
				this.onFailed(data.readInt(), data.readString());
				break;
			case 3:
				this.onInputChanged(data.readInt());
				break;
			case 4:
				this.onSuccess(data.createByteArray());
				break;
		}
		reply.writeNoException();
		return true;
	}
}
