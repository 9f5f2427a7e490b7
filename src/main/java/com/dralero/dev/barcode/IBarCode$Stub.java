/*
 * Receives IBarCode calls on the service side: subclasses implement scanBarCode and cancelScan,
 * onTransact decodes incoming transactions into those calls and writes the results, and
 * asInterface chooses between calling an object directly or through IBarCode$Stub$Proxy.
 */
package com.dralero.dev.barcode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

abstract public class IBarCode$Stub extends Binder
        implements IBarCode {
    private static final String DESCRIPTOR = "com.dralero.dev.barcode.IBarCode";
    static final int TRANSACTION_cancelScan = 2;
    static final int TRANSACTION_scanBarCode = 1;

    public IBarCode$Stub() {
        // Registers this object under the descriptor so that queryLocalInterface in the same
        // process returns it.
        attachInterface(this, "com.dralero.dev.barcode.IBarCode");
    }

    public static IBarCode asInterface(IBinder obj) {
        IBarCode barCode;
        if (obj == null) {
            barCode = null;
            return barCode;
        }
        // A binder from this process yields the object itself, and calls skip parceling; a binder
        // from another process yields null here, and a proxy is built instead.
        IInterface localInterface = obj.queryLocalInterface("com.dralero.dev.barcode.IBarCode");
        if ((localInterface != null) && ((localInterface instanceof IBarCode))) {
            barCode = (IBarCode) localInterface;
            return barCode;
        }
        return new IBarCode$Stub$Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean handled = true;
        switch (code) {
            // This transaction asks for the interface name and is answered with the descriptor
            // string alone.
            case 1598968902:
                reply.writeString("com.dralero.dev.barcode.IBarCode");
                break;
            case 1:
                data.enforceInterface("com.dralero.dev.barcode.IBarCode");
                BinderRet ret = scanBarCode();
                reply.writeNoException();
                // The 1 or 0 flag tells IBarCode$Stub$Proxy whether a BinderRet follows, so a null
                // result survives the trip.
                if (ret != null) {
                    reply.writeInt(1);
                    ret.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                break;
            case 2:
                data.enforceInterface("com.dralero.dev.barcode.IBarCode");
                cancelScan();
                reply.writeNoException();
                break;
            default:
                // Codes other than these go to Binder's own handling.
                handled = super.onTransact(code, data, reply, flags);
                break;
        }

        return handled;
    }
}
