package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IProduceTestCallBack$Stub extends Binder implements IProduceTestCallBack {
	private static final String DESCRIPTOR = "com.dralero.dev.pinpad.IProduceTestCallBack";

	public IProduceTestCallBack$Stub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static IProduceTestCallBack asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface ii = obj.queryLocalInterface(DESCRIPTOR);
		if (ii instanceof IProduceTestCallBack) {
			return (IProduceTestCallBack) ii;
		}
		// no file shows this callback's transaction codes
		throw new UnsupportedOperationException(DESCRIPTOR);
	}

	public IBinder asBinder() {
		return this;
	}
}
