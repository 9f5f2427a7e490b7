/*
 * Carries calls on the RF card interface across Binder, including a listener passed as a binder
 * for callbacks. asInterface gives the caller either the in-process object or a Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel, sends them with the method's
 * code and reads the status and result from the reply. On the service side, onTransact checks the
 * token and reads the arguments in the same order. It then calls the abstract method a subclass
 * supplies and writes the reply in the layout the Proxy reads. Results come back as a BinderRet
 * behind a presence flag, a plain int, or nothing.
 */
package com.dralero.dev.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dralero.dev.base.BinderRet;

/**
 * IRFCard for Android transport layer.
 */
public abstract class IRFCard$Stub extends Binder implements IRFCard {
    /**
     * Client-side implementation used when the service lives in another process; every call passes
     * flag 0 to transact, so it blocks until the service replies.
     */
    static class Proxy implements IRFCard {
        private IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.dralero.dev.rfcard.IRFCard";
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet getATQA() throws RemoteException {
            BinderRet ret = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                this.mRemote.transact(10, data, reply, 0);
                // readException rethrows an exception the service reported, so the result is read
                // only after a successful call.
                reply.readException();
                // The reply holds an int before the BinderRet: 0 means the service returned null
                // and ret stays null, and any other value means a parcelled BinderRet follows.
                if(0 != reply.readInt()) {
                    ret = BinderRet.CREATOR.createFromParcel(reply);
                }
            }
            finally {
                // Both Parcels are pooled and returned in finally, so they are recycled even when
                // transact or readException throws.
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public int getType() throws RemoteException {
            int type;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                // getType uses code 9; each code the Proxy sends must equal the onTransact case
                // that handles the same method.
                this.mRemote.transact(9, data, reply, 0);
                reply.readException();
                type = reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return type;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public int halt() throws RemoteException {
            int ret;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                this.mRemote.transact(6, data, reply, 0);
                reply.readException();
                // Plain int results follow the exception header directly, with no presence flag in
                // front.
                ret = reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet operaFelica(byte[] bytes) throws RemoteException {
            BinderRet ret;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                data.writeByteArray(bytes);
                this.mRemote.transact(12, data, reply, 0);
                reply.readException();
                // Returning here still runs the finally block, so both Parcels are recycled on the
                // null path as well.
                if(0 == reply.readInt()) {
                    return null;
                }

                ret = BinderRet.CREATOR.createFromParcel(reply);
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet operaM1(byte[] bytes) throws RemoteException {
            BinderRet ret = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                data.writeByteArray(bytes);
                // operaM1 goes out as code 11 and operaFelica as code 12; both send one byte array
                // and read back a flagged BinderRet.
                this.mRemote.transact(11, data, reply, 0);
                reply.readException();
                if(0 != reply.readInt()) {
                    ret = BinderRet.CREATOR.createFromParcel(reply);
                }
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public int pwmBeep(byte[] bytes) throws RemoteException {
            int result;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                // The array is written length-first, or as null, and case 4 of onTransact reads it
                // back with createByteArray.
                data.writeByteArray(bytes);
                this.mRemote.transact(4, data, reply, 0);
                reply.readException();
                result = reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return result;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet registCardHostListener(ICardStateListener listener) throws RemoteException {
            BinderRet ret = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                // A null listener is sent as a null binder; otherwise the listener's binder is
                // sent so the service side can rebuild it in case 1.
                data.writeStrongBinder(listener == null ? null : listener.asBinder());
                this.mRemote.transact(1, data, reply, 0);
                reply.readException();
                if(0 != reply.readInt()) {
                    ret = BinderRet.CREATOR.createFromParcel(reply);
                }
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet reset() throws RemoteException {
            BinderRet ret = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                // Codes are only meaningful within one descriptor: reset is 5 here, while the PSAM
                // interface uses 1 for its own reset.
                this.mRemote.transact(5, data, reply, 0);
                reply.readException();
                if(0 != reply.readInt()) {
                    ret = BinderRet.CREATOR.createFromParcel(reply);
                }
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public BinderRet sendApdu(byte[] bytes) throws RemoteException {
            BinderRet ret = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                data.writeByteArray(bytes);
                this.mRemote.transact(8, data, reply, 0);
                reply.readException();
                if(0 != reply.readInt()) {
                    ret = BinderRet.CREATOR.createFromParcel(reply);
                }
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public int setLed(byte[] bytes) throws RemoteException {
            int ret;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                data.writeByteArray(bytes);
                // setLed goes out as code 3 and pwmBeep as code 4; both send a byte array and read
                // a plain int status.
                this.mRemote.transact(3, data, reply, 0);
                reply.readException();
                ret = reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public int state() throws RemoteException {
            int ret;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                this.mRemote.transact(7, data, reply, 0);
                reply.readException();
                ret = reply.readInt();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
            return ret;
        }

        @Override // com.dralero.dev.rfcard.IRFCard
        public void unregistCardHostListener() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.dralero.dev.rfcard.IRFCard");
                // No result is returned, but readException still surfaces any exception the
                // service reported.
                this.mRemote.transact(2, data, reply, 0);
                reply.readException();
            }
            finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    private static final String DESCRIPTOR = "com.dralero.dev.rfcard.IRFCard";
    /**
     * Codes 1 to 12, one per method; the Proxy passes the same numbers to transact and onTransact
     * dispatches on them, so the two must change together.
     */
    static final int TRANSACTION_getATQA = 10;
    static final int TRANSACTION_getType = 9;
    static final int TRANSACTION_halt = 6;
    static final int TRANSACTION_operaFelica = 12;
    static final int TRANSACTION_operaM1 = 11;
    static final int TRANSACTION_pwmBeep = 4;
    static final int TRANSACTION_registCardHostListener = 1;
    static final int TRANSACTION_reset = 5;
    static final int TRANSACTION_sendApdu = 8;
    static final int TRANSACTION_setLed = 3;
    static final int TRANSACTION_state = 7;
    static final int TRANSACTION_unregistCardHostListener = 2;

    public IRFCard$Stub() {
        // Registering under the descriptor lets queryLocalInterface in asInterface return this
        // object to callers in the same process, so they skip the Proxy.
        this.attachInterface(this, "com.dralero.dev.rfcard.IRFCard");
    }

    /**
     * A null binder gives null, and a local object that implements IRFCard is returned as is.
     * Anything else is wrapped in a new Proxy.
     */
    public static IRFCard asInterface(IBinder binder) {
        if(binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.dralero.dev.rfcard.IRFCard");
        return localInterface == null || !(localInterface instanceof IRFCard) ? new Proxy(binder) : ((IRFCard)localInterface);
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
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                // The incoming binder is wrapped by ICardStateListener$Stub.asInterface before the
                // implementation receives it.
                BinderRet ret0 = this.registCardHostListener(ICardStateListener$Stub.asInterface(request.readStrongBinder()));
                reply.writeNoException();
                // A marker of 1 followed by the BinderRet, or 0 alone for null, is the layout each
                // Proxy method reads back. writeToParcel gets PARCELABLE_WRITE_RETURN_VALUE (1)
                // because the object is a result.
                if(ret0 != null) {
                    reply.writeInt(1);
                    ret0.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 2: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                // Nothing follows writeNoException here, which matches the Proxy reading only the
                // exception status.
                this.unregistCardHostListener();
                reply.writeNoException();
                break;
            }
            case 3: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                // createByteArray reads back the array the Proxy wrote with writeByteArray, and
                // gives null when a null array was sent.
                int ledResult = this.setLed(request.createByteArray());
                reply.writeNoException();
                reply.writeInt(ledResult);
                break;
            }
            case 4: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                int beepResult = this.pwmBeep(request.createByteArray());
                reply.writeNoException();
                reply.writeInt(beepResult);
                break;
            }
            case 5: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                BinderRet ret1 = this.reset();
                reply.writeNoException();
                if(ret1 != null) {
                    reply.writeInt(1);
                    ret1.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 6: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                int haltResult = this.halt();
                reply.writeNoException();
                reply.writeInt(haltResult);
                break;
            }
            case 7: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                int stateResult = this.state();
                reply.writeNoException();
                reply.writeInt(stateResult);
                break;
            }
            case 8: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                // The command bytes are handed to the implementation, and its BinderRet goes back
                // in the same flagged layout as reset and getATQA.
                BinderRet ret2 = this.sendApdu(request.createByteArray());
                reply.writeNoException();
                if(ret2 != null) {
                    reply.writeInt(1);
                    ret2.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 9: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                int type = this.getType();
                reply.writeNoException();
                reply.writeInt(type);
                break;
            }
            case 10: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                BinderRet ret3 = this.getATQA();
                reply.writeNoException();
                if(ret3 != null) {
                    reply.writeInt(1);
                    ret3.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 11: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                BinderRet ret4 = this.operaM1(request.createByteArray());
                reply.writeNoException();
                if(ret4 != null) {
                    reply.writeInt(1);
                    ret4.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 12: {
                request.enforceInterface("com.dralero.dev.rfcard.IRFCard");
                BinderRet ret5 = this.operaFelica(request.createByteArray());
                reply.writeNoException();
                if(ret5 != null) {
                    reply.writeInt(1);
                    ret5.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            // Answers Binder's descriptor query with the interface name alone; unlike the method
            // cases, no exception header is written.
            case 1598968902: {
                // INTERFACE_TRANSACTION
                reply.writeString("com.dralero.dev.rfcard.IRFCard");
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
