/*
 * Server side of the OLED binder interface. A subclass supplies show and clear, and onTransact
 * unpacks each incoming Parcel, calls the matching method, and writes "no exception" plus the int
 * result. asInterface gives clients the local object when the binder lives in the same process,
 * and otherwise an IOled$Stub$Proxy that marshals the calls.
 */
package com.dralero.dev.oled;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IOled$Stub extends Binder implements IOled
{
    private static final String DESCRIPTOR = "com.dralero.dev.oled.IOled";
    static final int TRANSACTION_clear = 2;
    static final int TRANSACTION_show = 1;
    
    public IOled$Stub()
    {
        // Registering the descriptor lets queryLocalInterface hand this object straight to callers
        // in the same process.
        attachInterface(this, "com.dralero.dev.oled.IOled");
    }
    
    public static IOled asInterface(IBinder obj)
    {
        if (obj == null)
            return null;
        IInterface localInterface = obj.queryLocalInterface("com.dralero.dev.oled.IOled");
        if ((localInterface != null) && ((localInterface instanceof IOled)))
            return (IOled) localInterface;
        return new IOled$Stub$Proxy(obj);
    }
    
    public IBinder asBinder()
    {
        return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            default:
                return super.onTransact(code, data, reply, flags);
            // Answers this query code with the interface name, without a token check.
            case 1598968902:
                reply.writeString("com.dralero.dev.oled.IOled");
                return true;
            case 1:
                // Rejects parcels whose token does not match the descriptor. line1 is read before
                // line2, the same order in which the proxy writes them.
                data.enforceInterface("com.dralero.dev.oled.IOled");
                byte[] line1 = data.createByteArray();
                byte[] line2 = data.createByteArray();
                int showResult = show(line1, line2);
                reply.writeNoException();
                reply.writeInt(showResult);
                return true;
            // Code 2 falls out of the switch into the clear handling below. The default and the
            // other cases return earlier, so only code 2 reaches it.
            case 2:
        }
        data.enforceInterface("com.dralero.dev.oled.IOled");
        int clearResult = clear();
        reply.writeNoException();
        reply.writeInt(clearResult);
        return true;
    }
}
