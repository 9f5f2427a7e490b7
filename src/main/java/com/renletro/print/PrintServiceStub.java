package com.renletro.print;

import android.os.Binder;
import android.os.IBinder;

public abstract class PrintServiceStub extends Binder implements PrintService {

	static final String DESCRIPTOR = "com.renletro.print.PrintService";

	public PrintServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	public static PrintService asInterface(IBinder b) {
		return (PrintService) b.queryLocalInterface(DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
