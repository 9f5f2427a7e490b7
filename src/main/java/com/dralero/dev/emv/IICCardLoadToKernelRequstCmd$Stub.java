/*
 * Implements the Binder plumbing for a ten-call interface in which each call hands a byte array or
 * a single byte to the implementing side and gets an int back. A caller obtains an object through
 * asInterface. Inside the same process it gets the Stub subclass itself; otherwise it gets a Proxy
 * that writes the interface token and the argument into a Parcel, sends them under a numbered
 * transaction, and reads back an exception header and the int. On the receiving side onTransact
 * checks the token, reads the argument the same way, calls the abstract method and writes the
 * result, so Proxy and onTransact must agree on every code and argument type.
 */
package com.dralero.dev.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IICCardLoadToKernelRequstCmd$Stub extends Binder implements IICCardLoadToKernelRequstCmd {
    /**
     * Interface token that every Proxy call writes first and that enforceInterface checks in
     * onTransact; both processes need the identical string or the receiving side rejects the call.
     */
    private static final String DESCRIPTOR = "com.dralero.dev.emv.IICCardLoadToKernelRequstCmd";
    /**
     * Transaction numbers per method. Proxy and onTransact repeat the same numbers as literals, so
     * changing a number here alone changes nothing, and changing it in only one of those two
     * places sends calls to the wrong method.
     */
    static final int TRANSACTION_accTypeSelectByUser = 3;
    static final int TRANSACTION_amountByUser = 1;
    static final int TRANSACTION_appConfigData = 9;
    static final int TRANSACTION_panInfoConfirm = 10;
    static final int TRANSACTION_pinByUser = 2;
    static final int TRANSACTION_resultOfAIDSelect = 5;
    static final int TRANSACTION_resultOfElectricCashTip = 8;
    static final int TRANSACTION_resultOfIssuerVoiceReference = 6;
    static final int TRANSACTION_resultOfMessageExcute = 7;
    static final int TRANSACTION_resultOfUserAuthentication = 4;

    public IICCardLoadToKernelRequstCmd$Stub() {
        // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface hands it
        // straight back to callers in the same process and no marshalling happens.
        attachInterface(this, DESCRIPTOR);
    }

    static class Proxy implements IICCardLoadToKernelRequstCmd {
        /**
         * Binder given to asInterface; every transaction goes through it, and asBinder returns it
         * unchanged.
         */
        private IBinder mRemote;

        Proxy(IBinder remote) {
            this.mRemote = remote;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return DESCRIPTOR;
        }

        /**
         * Same steps as the nine calls below. Two pooled Parcels are taken and the token is
         * written ahead of the argument. Transaction 1 is sent and waits for the reply, then
         * readException rethrows any exception the remote side recorded before the int is read.
         * Both Parcels are recycled in finally, even when transact or readException throws. A null
         * array is carried as null.
         */
        @Override
        public int amountByUser(byte[] amount) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(amount);
                this.mRemote.transact(1, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int pinByUser(byte[] pin) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(pin);
                this.mRemote.transact(2, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int accTypeSelectByUser(byte[] account) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(account);
                this.mRemote.transact(3, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int resultOfUserAuthentication(byte[] status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(status);
                this.mRemote.transact(4, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int resultOfAIDSelect(byte[] status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(status);
                this.mRemote.transact(5, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int resultOfIssuerVoiceReference(byte[] status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(status);
                this.mRemote.transact(6, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        /**
         * Unlike the array calls, the argument is a single byte written with writeByte, so
         * onTransact must read code 7 with readByte.
         */
        @Override
        public int resultOfMessageExcute(byte bytExcResult) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByte(bytExcResult);
                this.mRemote.transact(7, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int resultOfElectricCashTip(byte[] status) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(status);
                this.mRemote.transact(8, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public int appConfigData(byte[] appConfigData) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByteArray(appConfigData);
                this.mRemote.transact(9, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        /**
         * As with code 7, one byte, which onTransact reads back with readByte under code 10.
         */
        @Override
        public int panInfoConfirm(byte result) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeByte(result);
                this.mRemote.transact(10, _data, _reply, 0);
                _reply.readException();
                return _reply.readInt();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
    }

    /**
     * Returns null for a null Binder. If queryLocalInterface finds an implementation of the right
     * type in this process, that object is returned; otherwise a new Proxy wraps the Binder, and
     * every such call creates a fresh Proxy.
     */
    public static IICCardLoadToKernelRequstCmd asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof IICCardLoadToKernelRequstCmd)) {
            return new Proxy(obj);
        }
        return (IICCardLoadToKernelRequstCmd) iin;
    }

    /**
     * A Stub is itself the Binder that Proxies in other processes hold.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Dispatches an incoming transaction by code. Each defined case checks the token, reads its
     * argument, calls the implementation, then writes an empty exception header followed by the
     * int, which is exactly the order Proxy reads. Handled codes return true; any other code
     * returns Binder's own answer.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean z = true;
        switch (code) {
            case 1:
                data.enforceInterface(DESCRIPTOR);
                int _result = amountByUser(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                int _result2 = pinByUser(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result2);
                break;
            case 3:
                data.enforceInterface(DESCRIPTOR);
                int _result3 = accTypeSelectByUser(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result3);
                break;
            case 4:
                data.enforceInterface(DESCRIPTOR);
                int _result4 = resultOfUserAuthentication(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result4);
                break;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                int _result5 = resultOfAIDSelect(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result5);
                break;
            case 6:
                data.enforceInterface(DESCRIPTOR);
                int _result6 = resultOfIssuerVoiceReference(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result6);
                break;
            case 7:
                data.enforceInterface(DESCRIPTOR);
                // readByte here mirrors writeByte in Proxy's resultOfMessageExcute; an array read
                // would misparse the Parcel.
                int _result7 = resultOfMessageExcute(data.readByte());
                reply.writeNoException();
                reply.writeInt(_result7);
                break;
            case 8:
                data.enforceInterface(DESCRIPTOR);
                int _result8 = resultOfElectricCashTip(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result8);
                break;
            case 9:
                data.enforceInterface(DESCRIPTOR);
                int _result9 = appConfigData(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(_result9);
                break;
            case 10:
                data.enforceInterface(DESCRIPTOR);
                int _result10 = panInfoConfirm(data.readByte());
                reply.writeNoException();
                reply.writeInt(_result10);
                break;
            // Answers a descriptor query by writing only the DESCRIPTOR string, with no token
            // check and no exception header.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                break;
            default:
                // Codes this interface does not define are left to Binder, and z takes its answer.
                z = super.onTransact(code, data, reply, flags);
                break;
        }
        return z;
    }
}
