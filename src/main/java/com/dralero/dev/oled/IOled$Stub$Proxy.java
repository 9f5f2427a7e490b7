/*
 * Client side of the OLED binder interface. Each call writes the interface token and its arguments
 * into a pooled Parcel and sends it under a fixed transaction code. It then rethrows any remote
 * exception through readException and reads the int result. The codes, 1 for show and 2 for clear,
 * and the argument order must match what IOled$Stub.onTransact reads.
 */
package com.dralero.dev.oled;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IOled$Stub$Proxy implements IOled
{
    private IBinder mRemote;
    
    IOled$Stub$Proxy(IBinder remote)
    {
        mRemote = remote;
    }
    
    public IBinder asBinder()
    {
        return mRemote;
    }
    
    public int clear() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.dralero.dev.oled.IOled");
            // Synchronous call with flags 0, so the reply is filled before transact returns.
            mRemote.transact(2, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally
        {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
    
    public String getInterfaceDescriptor()
    {
        return "com.dralero.dev.oled.IOled";
    }
    
    public int show(byte[] line1, byte[] line2) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken("com.dralero.dev.oled.IOled");
            data.writeByteArray(line1);
            data.writeByteArray(line2);
            mRemote.transact(1, data, reply, 0);
            reply.readException();
            int result = reply.readInt();
            return result;
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }
}
