package com.dralero.dev.memorycard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class IMemoryCard4442$Stub extends Binder implements IMemoryCard4442
{
    private static final String DESCRIPTOR = "com.dralero.dev.memorycard.IMemoryCard4442";

    public IMemoryCard4442$Stub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    public static IMemoryCard4442 asInterface(IBinder obj)
    {
        if (obj == null)
            return null;
        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
        if (localInterface instanceof IMemoryCard4442)
            return (IMemoryCard4442) localInterface;
        // no file shows this interface's transaction codes
        throw new UnsupportedOperationException(DESCRIPTOR);
    }

    public IBinder asBinder()
    {
        return this;
    }
}
