package com.dralero.dev.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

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
		// no file shows this callback's transaction codes
		throw new UnsupportedOperationException(DESCRIPTOR);
	}

	public IBinder asBinder() {
		return this;
	}
}
