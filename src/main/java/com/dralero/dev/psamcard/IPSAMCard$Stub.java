/*
 * Carries calls on the PSAM card interface across Binder. On the calling side, asInterface returns
 * either the in-process object or a Proxy. The Proxy writes the interface token and arguments into
 * a Parcel, sends them with a fixed transaction code, and reads the status and result from the
 * reply. On the serving side, onTransact checks the token and reads the arguments in the same
 * order. It then calls the abstract methods a subclass supplies and writes the result back. Both
 * sides must agree on each code and on the layout of every Parcel, so a change on one side must be
 * matched on the other.
 */
package com.dralero.dev.psamcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

public abstract class IPSAMCard$Stub extends Binder implements IPSAMCard {
    /**
     * Client-side implementation used when the binder belongs to another process; every call
     * passes flag 0 to transact, so it blocks until the service replies.
     */
    static class Proxy implements IPSAMCard {
        private IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.dralero.dev.psamcard.IPSAMCard";
        }

        @Override // com.dralero.dev.psamcard.IPSAMCard
        public BinderRet reset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.psamcard.IPSAMCard");
                this.mRemote.transact(1, data, reply, 0);
                // readException rethrows any exception the service reported through the reply,
                // before any result is read.
                reply.readException();
                 // The reply holds an int before the BinderRet: 0 means the service returned null,
                 // and any other value means a parcelled BinderRet follows, as onTransact writes
                 // it.
                 return reply.readInt() == 0 ? null : BinderRet.CREATOR.createFromParcel(reply);
            }
            finally {
                // Both Parcels come from a pool and go back in finally, so they are recycled even
                // when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override // com.dralero.dev.psamcard.IPSAMCard
        public BinderRet sendApdu(byte[] bytes) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.psamcard.IPSAMCard");
                // The array is written length-first, and the service reads it back with
                // createByteArray in case 2.
                data.writeByteArray(bytes);
                this.mRemote.transact(2, data, reply, 0);
                reply.readException();
                 return reply.readInt() == 0 ? null : BinderRet.CREATOR.createFromParcel(reply);
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override // com.dralero.dev.psamcard.IPSAMCard
        public int setCLK(byte b) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.psamcard.IPSAMCard");
                data.writeByte(b);
                // setCLK travels as code 4 and setETU as code 3; onTransact maps the same numbers
                // to the same methods, so the two must change together.
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                return reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override // com.dralero.dev.psamcard.IPSAMCard
        public int setETU(byte b) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.psamcard.IPSAMCard");
                data.writeByte(b);
                this.mRemote.transact(3, data, reply, 0);
                reply.readException();
                return reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final String DESCRIPTOR = "com.dralero.dev.psamcard.IPSAMCard";
    /**
     * Transaction code for each method; each must equal the number the Proxy passes to transact
     * and the case onTransact handles it under.
     */
    static final int TRANSACTION_reset = 1;
    static final int TRANSACTION_sendApdu = 2;
    static final int TRANSACTION_setCLK = 4;
    static final int TRANSACTION_setETU = 3;

    public IPSAMCard$Stub() {
        // Registering under the descriptor lets queryLocalInterface in asInterface hand this
        // object straight back to callers in the same process.
        this.attachInterface(this, "com.dralero.dev.psamcard.IPSAMCard");
    }

    /**
     * Returns null for a null binder, the object itself when it lives in this process and
     * implements IPSAMCard, and otherwise a new Proxy that marshals each call.
     */
    public static IPSAMCard asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.dralero.dev.psamcard.IPSAMCard");
        return localInterface == null || !(localInterface instanceof IPSAMCard) ? new Proxy(binder) : ((IPSAMCard)localInterface);
    }

    @Override  // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override  // android.os.Binder
    public boolean onTransact(int code, Parcel request, Parcel reply, int flags) throws RemoteException {
        // Stays true for every handled code; only the default branch can make it false.
        boolean flag = true;
        switch(code) {
            case 1: {
                // enforceInterface rejects a request whose token does not match the descriptor
                // before any argument is read.
                request.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
                BinderRet ret = this.reset();
                reply.writeNoException();
                if(ret != null) {
                    reply.writeInt(1);
                    // writeToParcel gets PARCELABLE_WRITE_RETURN_VALUE (1) because the object is
                    // being sent as a result.
                    ret.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 2: {
                request.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
                BinderRet ret1 = this.sendApdu(request.createByteArray());
                reply.writeNoException();
                if(ret1 != null) {
                    reply.writeInt(1);
                    ret1.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 3: {
                request.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
                int etuResult = this.setETU(request.readByte());
                reply.writeNoException();
                reply.writeInt(etuResult);
                break;
            }
            case 4: {
                request.enforceInterface("com.dralero.dev.psamcard.IPSAMCard");
                int clkResult = this.setCLK(request.readByte());
                reply.writeNoException();
                reply.writeInt(clkResult);
                break;
            }
            case 1598968902: {
                // INTERFACE_TRANSACTION
                reply.writeString("com.dralero.dev.psamcard.IPSAMCard");
                break;
            }
            default: {
                // Any other code goes to Binder, which deals with its own system codes and returns
                // false for the rest.
                flag = super.onTransact(code, request, reply, flags);
                break;
            }
        }
        return flag;
    }
}
