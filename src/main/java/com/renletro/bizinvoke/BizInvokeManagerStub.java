package com.renletro.bizinvoke;

import android.os.Binder;
import android.os.IBinder;

public abstract class BizInvokeManagerStub extends Binder implements BizInvokeManager {

	static final String DESCRIPTOR = "com.renletro.bizinvoke.BizInvokeManager";

	public BizInvokeManagerStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static BizInvokeManager asInterface(IBinder b) {
		return (BizInvokeManager) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
