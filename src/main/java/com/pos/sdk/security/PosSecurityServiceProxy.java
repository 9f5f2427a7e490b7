/*
 * Forwards each security operation to a remote service over Binder and decodes the answer. Each
 * method obtains a request Parcel and a reply Parcel and writes the interface token and then its
 * arguments in a fixed order. It then calls transact on the held binder with its own transaction
 * code. It reads the reply in a fixed order: a possible remote exception first, then usually an
 * int status, then any flagged output buffers, which are copied into caller-supplied PosByteArray
 * holders. The only state shared across calls is the remote binder, and each call recycles its own
 * parcels in a finally block.
 */
package com.pos.sdk.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

/**
 * Binder proxy that marshals each call to the remote security service.
 * Output buffers in a reply are each preceded by a non-zero flag when present.
 */
class PosSecurityServiceProxy implements IPosSecurityService {
    /**
     * Every transact in this class goes through this binder, and asBinder returns it unchanged, so
     * the proxy keeps no per-call state between methods.
     */
    private final IBinder mRemote;

    /**
     * Package-private, so instances are created within com.pos.sdk.security; the binder is stored
     * exactly as passed.
     */
    PosSecurityServiceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return this.mRemote;
    }

    /**
     * Returns the same token string that every method writes at the head of its request; the two
     * must stay equal to the descriptor the service side expects, or requests will not be accepted
     * as this interface.
     */
    public String getInterfaceDescriptor() {
        return "IPosSecurityService";
    }

    /**
     * A null listener is sent as a null binder rather than being skipped, so the request still has
     * the slot the service reads; a non-null listener goes out as its binder reference, which lets
     * the service call back into this process.
     */
    public void registerListener(IPosSecurityListener listener) throws RemoteException {
        IBinder iBinder = null;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            parcel.writeStrongBinder(iBinder);
            // The transaction code selects the method on the service side. Codes are fixed per
            // method and follow the service's numbering, not the order of methods here:
            // PedGetPinBlock uses 6 while the nearby PedGetMac uses 7. Flag 0 makes the call wait
            // for the reply.
            this.mRemote.transact(1, parcel, parcel1, 0);
            // readException rethrows any exception the service wrote into the reply, so a failed
            // remote call surfaces here as an exception before anything else in the reply is read.
            parcel1.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact throws
            // RemoteException or readException rethrows.
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * Uses the same encoding as registerListener, including the null-binder case, and differs only
     * in transaction code 2.
     */
    public void unregisterListener(IPosSecurityListener listener) throws RemoteException {
        IBinder iBinder = null;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            if (listener != null) {
                iBinder = listener.asBinder();
            }
            parcel.writeStrongBinder(iBinder);
            this.mRemote.transact(2, parcel, parcel1, 0);
            parcel1.readException();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * Sends the key index, type and source bytes, and returns the service's int status. The result
     * buffer is copied into output only when the reply flags one and a holder was given.
     */
    public int PedCalDes(int keyIdx, int type, byte[] src, PosByteArray output) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(keyIdx);
            parcel.writeInt(type);
            parcel.writeByteArray(src);
            this.mRemote.transact(3, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            // The presence flag is read even when output is null. Worked case: a reply of status
            // 0, flag 1 and a buffer fills output and returns 0. A reply with flag 0 leaves output
            // untouched, keeping whatever it held before. Skipping the buffer when output is null
            // is harmless only because nothing follows it in this reply.
            if (parcel1.readInt() != 0 && output != null) {
                output.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Each nullable parcelable goes out as a presence int of 1 or 0, followed by the object's own
     * encoding only when the int is 1. Because the parcel is read sequentially, keyInfo's block
     * must stay before kcvInfo's. Only the status comes back.
     */
    public int PedWriteKey(PedKeyInfo keyInfo, PedKcvInfo kcvInfo) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            if (keyInfo != null) {
                data.writeInt(1);
                keyInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            if (kcvInfo != null) {
                data.writeInt(1);
                kcvInfo.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(4, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * tikLen travels as its own int, apart from the length prefix that writeByteArray puts on
     * tikData. The two arrays follow in the order TIK then KSN, and the check value is
     * flag-prefixed last.
     */
    public int PedWriteTIK(int keyGrpIdx, int tlkIdx, int tikLen, byte[] tikData, byte[] ksnData, PedKcvInfo tikChkValue) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(keyGrpIdx);
            data.writeInt(tlkIdx);
            data.writeInt(tikLen);
            data.writeByteArray(tikData);
            data.writeByteArray(ksnData);
            if (tikChkValue != null) {
                data.writeInt(1);
                tikChkValue.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            this.mRemote.transact(5, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same reply layout as PedCalDes: a status, then an optional flagged MAC buffer copied into
     * outputMac when one is supplied.
     */
    public int PedGetMac(int keyIdx, int type, byte[] srcData, PosByteArray outputMac) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(keyIdx);
            parcel.writeInt(type);
            parcel.writeByteArray(srcData);
            this.mRemote.transact(7, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && outputMac != null) {
                outputMac.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The reply holds a status, then an optional MAC buffer, then an optional KSN buffer, each
     * behind its own presence flag, so the two must be parsed strictly in that order.
     */
    public int PedGetMacDukpt(int grpIdx, int type, byte[] srcData, PosByteArray macData, PosByteArray ksnData) throws RemoteException {
        // Holds the KSN presence flag as 0 or 1 once it has been read.
        int i = 0;
        int result;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(grpIdx);
            parcel.writeInt(type);
            parcel.writeByteArray(srcData);
            this.mRemote.transact(8, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            // When macData is null, a throwaway PosByteArray still consumes the MAC buffer.
            // Leaving those bytes unread would make the next readInt take the KSN flag from inside
            // the MAC data.
            if (parcel1.readInt() != 0) {
                (macData != null ? macData : new PosByteArray()).readFromParcel(parcel1);
            }
            // i becomes 1 only for a non-zero KSN flag. For example, flags 1 then 0 fill macData
            // and leave ksnData as it was.
            if (parcel1.readInt() != 0) {
                i = 1;
            }
            // The KSN buffer is the last item in the reply, so leaving it unread when ksnData is
            // null disturbs nothing.
            if (!(i == 0 || ksnData == null)) {
                ksnData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * cardNo is written as a String, so null passes through to the Parcel as-is. The callback is
     * written as a binder reference, not a copy, so the service can invoke it in this process.
     * Only the int status is read back.
     */
    public int PedVerifyPlainPin(int type, int keyIdx, int timeoutMs, String cardNo, IBinder callback) throws RemoteException {
        int _result = 0;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("IPosSecurityService");
            _data.writeInt(type);
            _data.writeInt(keyIdx);
            _data.writeInt(timeoutMs);
            _data.writeString(cardNo);
            _data.writeStrongBinder(callback);
            this.mRemote.transact(9, _data, _reply, 0);
            _reply.readException();
            _result = _reply.readInt();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    /**
     * Same field order as PedVerifyPlainPin, with the optional RSA PIN key inserted between cardNo
     * and the callback as a flag-prefixed block. Moving it would shift every later field the
     * service reads.
     */
    public int PedVerifyCipherPin(int type, int keyIdx, int timeoutMs, String cardNo, PedRsaPinKey rsaPinKey, IBinder callback) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(type);
            data.writeInt(keyIdx);
            data.writeInt(timeoutMs);
            data.writeString(cardNo);
            if (rsaPinKey != null) {
                data.writeInt(1);
                rsaPinKey.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(callback);
            this.mRemote.transact(10, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * kcvInfo is an input, sent flag-prefixed after type and key index. The check value computed
     * by the service comes back as the optional reply buffer and lands in outputKcv.
     */
    public int PedGetKcv(int type, int keyIdx, PedKcvInfo kcvInfo, PosByteArray outputKcv) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(type);
            parcel.writeInt(keyIdx);
            if (kcvInfo != null) {
                parcel.writeInt(1);
                kcvInfo.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            this.mRemote.transact(11, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && outputKcv != null) {
                outputKcv.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The XOR data goes out as a single length-prefixed array after the key type and index; only
     * the status is read back, with no output buffer.
     */
    public int PedWriteKeyVar(int keyType, int keyIdx, byte[] xorData) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(keyType);
            data.writeInt(keyIdx);
            data.writeByteArray(xorData);
            this.mRemote.transact(12, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Two plain ints, the TPK interval then the TAK interval. Swapping the arguments would swap
     * them on the service side, since the request carries no names.
     */
    public int PedSetIntervalTime(int tpkTimeInterval, int takTimeInterval) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(tpkTimeInterval);
            data.writeInt(takTimeInterval);
            this.mRemote.transact(13, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The tag bytes are the only argument; the service's int status is the whole result.
     */
    public int PedSetKeyTag(byte[] keyTag) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeByteArray(keyTag);
            this.mRemote.transact(14, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The request carries only the interface token, and the reply only a status.
     */
    public int PedErase() throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            this.mRemote.transact(15, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Modulus then exponent, each with its own length prefix, so the service can split the two
     * arrays without any extra length fields.
     */
    public int PedWriteRsaKey(int keyIdx, byte[] modData, byte[] expData) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(keyIdx);
            data.writeByteArray(modData);
            data.writeByteArray(expData);
            this.mRemote.transact(16, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Status first, then an optional flagged result buffer copied into outputData; a null holder
     * simply leaves the trailing buffer unread.
     */
    public int PedRsaRecover(int keyIdx, byte[] input, PosByteArray outputData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(keyIdx);
            parcel.writeByteArray(input);
            this.mRemote.transact(17, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && outputData != null) {
                outputData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Request order is group index, key mode, IV, encrypt flag as an int, then input data. Reply
     * order is status, optional KSN, then optional output data.
     */
    public int PedDukptDes(int grpIdx, int keyMode, byte[] initVector, int encrypt, byte[] dataIn, PosByteArray ksn, PosByteArray dataOut) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(grpIdx);
            parcel.writeInt(keyMode);
            parcel.writeByteArray(initVector);
            parcel.writeInt(encrypt);
            parcel.writeByteArray(dataIn);
            this.mRemote.transact(18, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            // Uses the same throwaway-holder rule as PedGetMacDukpt: the KSN bytes must be
            // consumed even without a caller holder, or the dataOut flag would be read from the
            // middle of them.
            if (parcel1.readInt() != 0) {
                (ksn != null ? ksn : new PosByteArray()).readFromParcel(parcel1);
            }
            // dataOut is the final item, so a null holder can skip it safely.
            if (parcel1.readInt() != 0 && dataOut != null) {
                dataOut.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Only the group index is sent; the current KSN comes back as the single optional buffer.
     */
    public int PedGetDukptKsn(int grpIdx, PosByteArray ksn) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(grpIdx);
            this.mRemote.transact(19, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && ksn != null) {
                ksn.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Sends the group index and reads back only a status; any KSN change has to be fetched
     * separately with PedGetDukptKsn.
     */
    public int PedDukptIncreaseKsn(int grpIdx) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(grpIdx);
            this.mRemote.transact(20, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * randomLen is passed to the service as a request value. The buffer copied into randomData is
     * whatever the reply holds, and this method does not size or check it against randomLen.
     */
    public int PedGetRandom(int randomLen, PosByteArray randomData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(randomLen);
            this.mRemote.transact(21, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && randomData != null) {
                randomData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Uses transaction code 6, out of sequence with its neighbours. The card number is a byte
     * array here, unlike the String used by the verify-PIN calls. The reply is parsed only for the
     * status, with no output buffer.
     */
    public int PedGetPinBlock(int keyGrp, int keyIdx, int pinBlockFmt, int timeoutMs, byte[] cardNo, String exkeyaPinLenIndlist, IBinder callback) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(keyGrp);
            data.writeInt(keyIdx);
            data.writeInt(pinBlockFmt);
            data.writeInt(timeoutMs);
            data.writeByteArray(cardNo);
            data.writeString(exkeyaPinLenIndlist);
            data.writeStrongBinder(callback);
            this.mRemote.transact(6, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same layout as PedGetPinBlock minus the key group, with the cmd array placed between the
     * string and the callback; it uses code 22.
     */
    public int PedGetPsamPinBlock(int keyIdx, int pinBlockFmt, int timeoutMs, byte[] cardNo, String exkeyaPinLenIndlist, byte[] cmd, IBinder callback) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(keyIdx);
            data.writeInt(pinBlockFmt);
            data.writeInt(timeoutMs);
            data.writeByteArray(cardNo);
            data.writeString(exkeyaPinLenIndlist);
            data.writeByteArray(cmd);
            data.writeStrongBinder(callback);
            this.mRemote.transact(22, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The callback binder is the only argument. It uses code 24 while PedKeyManage, which follows
     * it here, uses 23.
     */
    public int PedCancelPinBlock(IBinder callback) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeStrongBinder(callback);
            this.mRemote.transact(24, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * A single type int goes out and a status comes back.
     */
    public int PedKeyManage(int type) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(type);
            this.mRemote.transact(23, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The layout bytes precede the format int, which is the reverse of the ints-first order most
     * methods here use.
     */
    public int PedSetKeyLayout(byte[] keyLayoutValue, int txDataFormat) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeByteArray(keyLayoutValue);
            data.writeInt(txDataFormat);
            this.mRemote.transact(25, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Uses code 27 while SysSensorCheck uses 26. Each method is tied to its own number, so
     * swapping the two codes would swap the operations.
     */
    public int SysActSecurityFun(byte[] in, PosByteArray out) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(in);
            this.mRemote.transact(27, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && out != null) {
                out.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Same shape as SysActSecurityFun: a byte array in, then a status and an optional buffer out.
     */
    public int SysSensorCheck(byte[] inparam, PosByteArray outparam) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(inparam);
            this.mRemote.transact(26, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && outparam != null) {
                outparam.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The listener binder is passed by reference after the type int; only the status returns in
     * the reply.
     */
    public int SysHwSelfCheck(int type, IBinder listener) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(type);
            data.writeStrongBinder(listener);
            this.mRemote.transact(28, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The boolean is sent as an int, 1 for true and 0 for false. The reply is checked only for a
     * remote exception, since the method returns nothing.
     */
    public void SysSetAppServiceState(boolean in, IBinder listener) throws RemoteException {
        int i = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            if (in) {
                i = 1;
            }
            data.writeInt(i);
            data.writeStrongBinder(listener);
            this.mRemote.transact(29, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean SysGetAppServiceState() throws RemoteException {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            this.mRemote.transact(30, data, reply, 0);
            reply.readException();
            // Only an exact 1 maps to true, matching the 1/0 encoding used by
            // SysSetAppServiceState. For example, a reply int of 2 or -1 gives false.
            if (reply.readInt() == 1) {
                result = true;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Pairs with SysGetWriteKeyResult through codes 31 and 32. The reply carries no value, so only
     * exceptions are checked.
     */
    public void SysSetWriteKeyResult(int ret) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(ret);
            this.mRemote.transact(31, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the int from the reply as-is, with no flag or buffer after it.
     */
    public int SysGetWriteKeyResult() throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            this.mRemote.transact(32, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * TLV bytes in, then a status and an optional TLV buffer out. The output is copied into
     * outTlvData only when it is flagged and a holder exists.
     */
    public int GmTransmitData(byte[] inTlvData, PosByteArray outTlvData) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeByteArray(inTlvData);
            this.mRemote.transact(33, data, reply, 0);
            reply.readException();
            result = reply.readInt();
            if (reply.readInt() != 0 && outTlvData != null) {
                outTlvData.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Public key then plaintext, each length-prefixed; the ciphertext returns as the optional
     * buffer.
     */
    public int GmSM2Encrypt(byte[] pPublicKey, byte[] pSourceData, PosByteArray pCipherData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pPublicKey);
            parcel.writeByteArray(pSourceData);
            this.mRemote.transact(34, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && pCipherData != null) {
                pCipherData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Private key then ciphertext in that order; the plaintext returns as the optional buffer.
     */
    public int GmSM2Decrypt(byte[] pPrivateKey, byte[] pCipherData, PosByteArray pPlainData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pPrivateKey);
            parcel.writeByteArray(pCipherData);
            this.mRemote.transact(35, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && pPlainData != null) {
                pPlainData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Private key then digest; the signature returns as the optional buffer.
     */
    public int GmSM2Sign(byte[] pPrivateKey, byte[] pDigest, PosByteArray pSignature) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pPrivateKey);
            parcel.writeByteArray(pDigest);
            this.mRemote.transact(36, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && pSignature != null) {
                pSignature.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * All three arrays are inputs and nothing is copied out, so the verification outcome is
     * carried only by the returned status.
     */
    public int GmSM2Verify(byte[] pPublicKey, byte[] pDigest, byte[] pSignature) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pPublicKey);
            parcel.writeByteArray(pDigest);
            parcel.writeByteArray(pSignature);
            this.mRemote.transact(37, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Uses code 39 while GmSM2Digest, declared after it, uses 38.
     */
    public int GmSM3Digest(byte[] pSourceData, PosByteArray pDigestData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pSourceData);
            this.mRemote.transact(39, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && pDigestData != null) {
                pDigestData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * Public key, ID data and source data, in that order, each length-prefixed; the digest returns
     * as the optional buffer.
     */
    public int GmSM2Digest(byte[] pPublicKey, byte[] pWithIDData, byte[] pSourceData, PosByteArray pDigest) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(pPublicKey);
            parcel.writeByteArray(pWithIDData);
            parcel.writeByteArray(pSourceData);
            this.mRemote.transact(38, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && pDigest != null) {
                pDigest.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The reply holds no status int, only the string. The return value is read before finally
     * recycles the reply, so recycling does not affect the returned String.
     */
    public String GmGetVersion() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            this.mRemote.transact(40, parcel, parcel1, 0);
            parcel1.readException();
            return parcel1.readString();
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
    }

    /**
     * Uses code 48, out of sequence with the key-entry calls around it; same
     * status-plus-optional-buffer reply.
     */
    public int GmGetInfo(byte[] info, PosByteArray out) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeByteArray(info);
            this.mRemote.transact(48, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && out != null) {
                out.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The entry name is written as a String, followed by the value bytes. Only a status is
     * returned.
     */
    public int PedSetKeyEntry(String keyName, byte[] keyValue) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeString(keyName);
            data.writeByteArray(keyValue);
            this.mRemote.transact(41, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends only the name; the stored value returns as the optional buffer copied into keyValue.
     */
    public int PedGetKeyEntry(String keyName, PosByteArray keyValue) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeString(keyName);
            this.mRemote.transact(42, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && keyValue != null) {
                keyValue.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * reqData is never sent. It is an output filled from the flagged reply buffer, and only
     * reqType goes out.
     */
    public int SysRemoteUnlockReq(int reqType, PosByteArray reqData) throws RemoteException {
        int result = 0;
        Parcel parcel = Parcel.obtain();
        Parcel parcel1 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("IPosSecurityService");
            parcel.writeInt(reqType);
            this.mRemote.transact(43, parcel, parcel1, 0);
            parcel1.readException();
            result = parcel1.readInt();
            if (parcel1.readInt() != 0 && reqData != null) {
                reqData.readFromParcel(parcel1);
            }
        } finally {
            parcel1.recycle();
            parcel.recycle();
        }
        return result;
    }

    /**
     * The counterpart of SysRemoteUnlockReq: rspData is sent, not read back, and only a status
     * returns.
     */
    public int SysRemoteUnlockRsp(int rspType, byte[] rspData) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(rspType);
            data.writeByteArray(rspData);
            this.mRemote.transact(44, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    public int PedDeleteKeyEntry(String keyName) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeString(keyName);
            this.mRemote.transact(45, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * The reply is read straight as a string array, with no status int before it.
     */
    public String[] PedListKeyEntry(String types) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            // A null filter is replaced with an empty string before writing, so the service
            // receives a non-null string here.
            if (types == null) {
                types = "";
            }
            data.writeString(types);
            this.mRemote.transact(46, data, reply, 0);
            reply.readException();
            return reply.readStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public long PedGetKeyEntrySize(String keyName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            // Applies the same null-to-empty rule as PedListKeyEntry before sending the name.
            data.writeString(keyName == null ? "" : keyName);
            this.mRemote.transact(47, data, reply, 0);
            reply.readException();
            // The size comes back as a 64-bit long, with no status int or flag ahead of it.
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The type selects which stored result is set; code 49 pairs with code 50 in
     * PedGetWriteKeyResult. Nothing is returned.
     */
    public void PedSetWriteKeyResult(int type, int result) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(type);
            data.writeInt(result);
            this.mRemote.transact(49, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Reads back the int stored for the given type, with the same type meaning as in
     * PedSetWriteKeyResult.
     */
    public int PedGetWriteKeyResult(int type) throws RemoteException {
        int result = 0;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("IPosSecurityService");
            data.writeInt(type);
            this.mRemote.transact(50, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
