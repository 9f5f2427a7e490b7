package com.renletro.scanner;

import android.os.Binder;
import android.os.IBinder;

public abstract class ScannerServiceStub extends Binder implements ScannerService {

	static final String DESCRIPTOR = "com.renletro.scanner.ScannerService";

	public ScannerServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static ScannerService asInterface(IBinder b) {
		return (ScannerService) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
