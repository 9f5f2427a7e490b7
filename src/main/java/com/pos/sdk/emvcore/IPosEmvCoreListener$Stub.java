package com.pos.sdk.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IPosEmvCoreListener$Stub extends Binder implements IPosEmvCoreListener {
    private static final String DESCRIPTOR = "IPosEmvCoreListener";

    public IPosEmvCoreListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IPosEmvCoreListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof IPosEmvCoreListener) {
            return (IPosEmvCoreListener) queryLocalInterface;
        }
        return null;
    }

    public IBinder asBinder() {
        return this;
    }
}
