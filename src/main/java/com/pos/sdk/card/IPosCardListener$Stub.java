package com.pos.sdk.card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IPosCardListener$Stub extends Binder implements IPosCardListener {
    private static final String DESCRIPTOR = "IPosCardListener";

    public IPosCardListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IPosCardListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof IPosCardListener) {
            return (IPosCardListener) queryLocalInterface;
        }
        return null;
    }

    public IBinder asBinder() {
        return this;
    }
}
