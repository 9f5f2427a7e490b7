package com.renletro.sonar;

import android.os.Binder;
import android.os.IBinder;

public abstract class SonarServiceStub extends Binder implements SonarService {

	static final String DESCRIPTOR = "com.renletro.sonar.SonarService";

	public SonarServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static SonarService asInterface(IBinder b) {
		return (SonarService) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
