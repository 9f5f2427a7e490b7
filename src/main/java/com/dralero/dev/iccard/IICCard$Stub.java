package com.dralero.dev.iccard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IICCard$Stub extends Binder implements IICCard {
    private static final String DESCRIPTOR = "com.dralero.dev.iccard.IICCard";

    public IICCard$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IICCard asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if(localInterface instanceof IICCard) {
            return (IICCard)localInterface;
        }
        // no file shows this interface's transaction codes
        throw new UnsupportedOperationException(DESCRIPTOR);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
