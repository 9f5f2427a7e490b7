/*
 * Sends IBarCode calls to another process: each method fills a request parcel with the interface
 * token, sends it through the remote binder under the transaction code that IBarCode$Stub
 * dispatches on, and unpacks the reply.
 */
package com.dralero.dev.barcode;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

class IBarCode$Stub$Proxy implements IBarCode {
    private IBinder mRemote;

    IBarCode$Stub$Proxy(IBinder remote) {
        this.mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.mRemote;
    }

    @Override
    public void cancelScan() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dralero.dev.barcode.IBarCode");
            this.mRemote.transact(2, data, reply, 0);
            // Rethrows any exception the service recorded in the reply, before anything else is
            // read.
            reply.readException();
            return;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public String getInterfaceDescriptor() {
        return "com.dralero.dev.barcode.IBarCode";
    }

    @Override
    public BinderRet scanBarCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dralero.dev.barcode.IBarCode");
            this.mRemote.transact(1, data, reply, 0);
            reply.readException();
            // A leading nonzero int means a BinderRet follows; zero, which the stub writes for a
            // null result, makes this method return null.
            if (reply.readInt() != 0) {
                BinderRet ret = (BinderRet) BinderRet.CREATOR.createFromParcel(reply);
                return ret;
            }
        } finally {
            // Both parcels come from a pool, so they are recycled on every path, including
            // exceptions.
            reply.recycle();
            data.recycle();
        }
        return null;
    }
}
