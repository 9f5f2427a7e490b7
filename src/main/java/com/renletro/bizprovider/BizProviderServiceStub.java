package com.renletro.bizprovider;

import android.os.Binder;
import android.os.IBinder;

public abstract class BizProviderServiceStub extends Binder implements BizProviderService {

	static final String DESCRIPTOR = "com.renletro.bizprovider.BizProviderService";

	public BizProviderServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static BizProviderService asInterface(IBinder b) {
		return (BizProviderService) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
