package com.dralero.dev.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class ICardStateListener$Stub extends Binder implements ICardStateListener {
    private static final String DESCRIPTOR = "com.dralero.dev.rfcard.ICardStateListener";

    public ICardStateListener$Stub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ICardStateListener asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
        if(localInterface instanceof ICardStateListener) {
            return (ICardStateListener)localInterface;
        }
        // 无任何文件给出该接口的事务码
        throw new UnsupportedOperationException(DESCRIPTOR);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }
}
