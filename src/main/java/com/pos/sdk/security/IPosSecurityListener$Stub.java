package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IPosSecurityListener$Stub extends Binder implements IPosSecurityListener {
    private static final String DESCRIPTOR = "IPosSecurityListener";

    public IPosSecurityListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IPosSecurityListener asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
        if (queryLocalInterface instanceof IPosSecurityListener) {
            return (IPosSecurityListener) queryLocalInterface;
        }
        return null;
    }

    public IBinder asBinder() {
        return this;
    }
}
