package com.renletro.magnetic;

import android.os.Binder;
import android.os.IBinder;

public abstract class MagneticServiceStub extends Binder implements MagneticService {

	static final String DESCRIPTOR = "com.renletro.magnetic.MagneticService";

	public MagneticServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static MagneticService asInterface(IBinder b) {
		return (MagneticService) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
