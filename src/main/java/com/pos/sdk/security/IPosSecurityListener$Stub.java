package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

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
        return new IPosSecurityListener$Stub$Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    // the service's calls, numbered as PosSecurityManager numbers its messages
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 9) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
                this.onInfo(data.readString());
                break;
            case 2:
                this.onError(data.readInt());
                break;
            case 3:
                this.onKeyboardShow(data.readString());
                break;
            case 4:
                this.onKeyboardInput(data.readInt());
                break;
            case 5:
                this.onPedGetPinBlockRet(data.readInt(), data.readString());
                break;
            case 6:
                this.onPedVerifyPinRet(data.readInt());
                break;
            case 7:
                this.onHwSelftCheckRet(data.readInt(), data.readString());
                break;
            case 8:
                this.onHwSensorTriggered(data.readInt());
                break;
            case 9:
                this.onPedKeyManage(data.readInt(), data.readString());
                break;
        }
        reply.writeNoException();
        return true;
    }
}
