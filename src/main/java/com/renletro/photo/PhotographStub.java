package com.renletro.photo;

import android.os.Binder;
import android.os.IBinder;

public abstract class PhotographStub extends Binder implements Photograph {

	static final String DESCRIPTOR = "com.renletro.photo.Photograph";

	public PhotographStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static Photograph asInterface(IBinder b) {
		return (Photograph) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
