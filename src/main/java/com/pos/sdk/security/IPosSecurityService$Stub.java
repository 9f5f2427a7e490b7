/*
 * Server-side Binder dispatcher for the security service: the transaction code picks one of fifty
 * numbered operations. Each operation reads its arguments from the incoming Parcel in a fixed
 * order and passes them to the abstract interface method a subclass implements. Its int, long,
 * string, string-array or byte-buffer results are then written to the reply. asInterface is the
 * client-side entry point: it returns the object itself when the binder lives in the same process
 * and wraps it in a PosSecurityServiceProxy otherwise. Each numbered code checks the interface
 * token, calls the implementation, then writes a no-exception header before any result. The read
 * order in each case and the write order of its results must match what the sender writes and
 * expects, or values shift into the wrong parameters.
 */
package com.pos.sdk.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

/**
 * Abstract so that a subclass in the serving process supplies every IPosSecurityService method
 * body; Binder delivers incoming calls to onTransact below, which unpacks them and calls those
 * methods on this object.
 */
public abstract class IPosSecurityService$Stub extends Binder implements IPosSecurityService
{
    /**
     * Interface token. The constructor, asInterface, the interface-transaction reply and every
     * enforceInterface call pass the same text as a literal rather than reading this constant, so
     * editing this field alone changes none of them.
     */
    private static final String DESCRIPTOR = "IPosSecurityService";
    /**
     * Transaction codes keyed by operation name. The switch in onTransact matches the same numbers
     * as integer literals, so renumbering an operation means changing both this table and the
     * matching case, and every sender of that code must use the new number too.
     */
    private static final int TRANSACTION_GmGetInfo = 48;
    private static final int TRANSACTION_GmGetVersion = 40;
    private static final int TRANSACTION_GmSM2Decrypt = 35;
    private static final int TRANSACTION_GmSM2Digest = 38;
    private static final int TRANSACTION_GmSM2Encrypt = 34;
    private static final int TRANSACTION_GmSM2Sign = 36;
    private static final int TRANSACTION_GmSM2Verify = 37;
    private static final int TRANSACTION_GmSM3Digest = 39;
    private static final int TRANSACTION_GmTransmitData = 33;
    private static final int TRANSACTION_PedCalDes = 3;
    private static final int TRANSACTION_PedCancelPinBlock = 24;
    private static final int TRANSACTION_PedDeleteKeyEntry = 45;
    private static final int TRANSACTION_PedDukptDes = 18;
    private static final int TRANSACTION_PedDukptIncreaseKsn = 20;
    private static final int TRANSACTION_PedErase = 15;
    private static final int TRANSACTION_PedGetDukptKsn = 19;
    private static final int TRANSACTION_PedGetKcv = 11;
    private static final int TRANSACTION_PedGetKeyEntry = 42;
    private static final int TRANSACTION_PedGetKeyEntrySize = 47;
    private static final int TRANSACTION_PedGetMac = 7;
    private static final int TRANSACTION_PedGetMacDukpt = 8;
    private static final int TRANSACTION_PedGetPinBlock = 6;
    private static final int TRANSACTION_PedGetPsamPinBlock = 22;
    private static final int TRANSACTION_PedGetRandom = 21;
    private static final int TRANSACTION_PedGetWriteKeyResult = 50;
    private static final int TRANSACTION_PedKeyManage = 23;
    private static final int TRANSACTION_PedListKeyEntry = 46;
    private static final int TRANSACTION_PedRsaRecover = 17;
    private static final int TRANSACTION_PedSetIntervalTime = 13;
    private static final int TRANSACTION_PedSetKeyEntry = 41;
    private static final int TRANSACTION_PedSetKeyLayout = 25;
    private static final int TRANSACTION_PedSetKeyTag = 14;
    private static final int TRANSACTION_PedSetWriteKeyResult = 49;
    private static final int TRANSACTION_PedVerifyCipherPin = 10;
    private static final int TRANSACTION_PedVerifyPlainPin = 9;
    private static final int TRANSACTION_PedWriteKey = 4;
    private static final int TRANSACTION_PedWriteKeyVar = 12;
    private static final int TRANSACTION_PedWriteRsaKey = 16;
    private static final int TRANSACTION_PedWriteTIK = 5;
    private static final int TRANSACTION_SysActSecurityFun = 27;
    private static final int TRANSACTION_SysGetAppServiceState = 30;
    private static final int TRANSACTION_SysGetWriteKeyResult = 32;
    private static final int TRANSACTION_SysHwSelfCheck = 28;
    private static final int TRANSACTION_SysRemoteUnlockReq = 43;
    private static final int TRANSACTION_SysRemoteUnlockRsp = 44;
    private static final int TRANSACTION_SysSensorCheck = 26;
    private static final int TRANSACTION_SysSetAppServiceState = 29;
    private static final int TRANSACTION_SysSetWriteKeyResult = 31;
    /**
     * The codes run from 1 upward, the lowest code Binder reserves for user-defined transactions.
     * Codes 1 and 2 carry a listener binder instead of data.
     */
    private static final int TRANSACTION_registerListener = 1;
    private static final int TRANSACTION_unregisterListener = 2;
    
    /**
     * attachInterface records this object under the token, so that queryLocalInterface on this
     * binder inside the same process returns the object itself. That lets asInterface skip
     * parceling for in-process callers.
     */
    public IPosSecurityService$Stub() {
        this.attachInterface(this, "IPosSecurityService");
    }
    
    /**
     * A null binder yields null instead of a wrapper, so callers must null-check the result before
     * use.
     */
    public static IPosSecurityService asInterface(final IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This is non-null only when the binder is a local object that registered the same token
        // through attachInterface, which this class's constructor does.
        final IInterface queryLocalInterface = binder.queryLocalInterface("IPosSecurityService");
        // The instanceof test keeps the cast from failing if some other local interface answers to
        // the token.
        if (queryLocalInterface != null && queryLocalInterface instanceof IPosSecurityService) {
            return (IPosSecurityService)queryLocalInterface;
        }
        // This is the remote or foreign case: every call then goes through the proxy, which
        // marshals arguments into a Parcel and ends in onTransact in the serving process.
        return new PosSecurityServiceProxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
        // The stub is itself the Binder, so it hands back this object rather than a separate
        // handle.
        return this;
    }
    
    /**
     * Runs on a Binder thread for each incoming call. Every case listed here sets or keeps b true,
     * meaning handled; only the default branch can yield false. For void operations the reply
     * holds just the no-exception header. Otherwise it holds the header, then the primary result,
     * then zero or more presence-flagged buffers.
     */
    @Override
    public boolean onTransact(int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        boolean b = true;
        switch (code) {
            default: {
                // Unknown codes and the framework's own codes go to Binder.onTransact, whose
                // boolean decides whether the caller sees the transaction as unknown.
                b = super.onTransact(code, data, reply, flags);
                break;
            }
            // interface transaction: answer with the descriptor
            case 1598968902: {
                // Unlike the numbered codes, this branch reads nothing from data and writes no
                // exception header, only the token string.
                reply.writeString("IPosSecurityService");
                break;
            }
            case 1: {
                // enforceInterface checks the token the caller wrote first and throws a
                // SecurityException on a mismatch, so no argument is read or method called for a
                // wrong interface.
                data.enforceInterface("IPosSecurityService");
                // The raw binder is turned into a listener interface by
                // IPosSecurityListener$Stub.asInterface before it reaches the implementation, so a
                // same-process listener arrives as the local object rather than a proxy.
                this.registerListener(IPosSecurityListener$Stub.asInterface(data.readStrongBinder()));
                // registerListener returns nothing, so the reply carries only the header the
                // caller checks for an exception.
                reply.writeNoException();
                break;
            }
            case 2: {
                data.enforceInterface("IPosSecurityService");
                this.unregisterListener(IPosSecurityListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                break;
            }
            case 3: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                final byte[] input = data.createByteArray();
                // The caller sends no buffer for the output: the stub creates an empty
                // PosByteArray, the implementation fills it during the call, and its contents
                // travel back in the reply.
                final PosByteArray output = new PosByteArray();
                final int pedCalDes = this.PedCalDes(first, second, input, output);
                reply.writeNoException();
                // The int status is written before the buffer, so the reader must take the status
                // first and then the flagged buffer.
                reply.writeInt(pedCalDes);
                if (output != null) {
                    // A 1 flag tells the reader a parcelled PosByteArray follows; a 0 means
                    // nothing follows. The writeToParcel flag of 1 marks the object as a return
                    // value.
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 4: {
                data.enforceInterface("IPosSecurityService");
                PedKeyInfo pedKeyInfo;
                // Nullable parcelables use an int marker: 0 means null, and any other value means
                // a PedKeyInfo follows and is built through its CREATOR.
                if (data.readInt() != 0) {
                    pedKeyInfo = (PedKeyInfo)PedKeyInfo.CREATOR.createFromParcel(data);
                }
                else {
                    pedKeyInfo = null;
                }
                PedKcvInfo pedKcvInfo;
                if (data.readInt() != 0) {
                    pedKcvInfo = (PedKcvInfo)PedKcvInfo.CREATOR.createFromParcel(data);
                }
                else {
                    pedKcvInfo = null;
                }
                // Either argument can reach PedWriteKey as null when its marker was 0, so the
                // implementation must handle a missing key or missing KCV info.
                final int pedWriteKey = this.PedWriteKey(pedKeyInfo, pedKcvInfo);
                reply.writeNoException();
                reply.writeInt(pedWriteKey);
                break;
            }
            case 5: {
                data.enforceInterface("IPosSecurityService");
                // Wire order for PedWriteTIK: three ints, two byte arrays, then the optional
                // PedKcvInfo with its marker.
                final int first = data.readInt();
                final int second = data.readInt();
                final int third = data.readInt();
                final byte[] input = data.createByteArray();
                final byte[] input2 = data.createByteArray();
                PedKcvInfo pedKcvInfo;
                if (data.readInt() != 0) {
                    pedKcvInfo = (PedKcvInfo)PedKcvInfo.CREATOR.createFromParcel(data);
                }
                else {
                    pedKcvInfo = null;
                }
                final int pedWriteTIK = this.PedWriteTIK(first, second, third, input, input2, pedKcvInfo);
                reply.writeNoException();
                reply.writeInt(pedWriteTIK);
                break;
            }
            case 6: {
                data.enforceInterface("IPosSecurityService");
                // Java evaluates call arguments left to right, so the four ints, the byte array,
                // the string and the binder are read from the Parcel in exactly the parameter
                // order; reordering the parameters would silently reorder the reads.
                final int pedGetPinBlock = this.PedGetPinBlock(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.readString(), data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(pedGetPinBlock);
                break;
            }
            case 7: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                final int pedGetMac = this.PedGetMac(first, second, input, output);
                reply.writeNoException();
                reply.writeInt(pedGetMac);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 8: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                final PosByteArray output2 = new PosByteArray();
                // Two separate output holders are filled by one call and written in the order
                // output then output2, each with its own 1 or 0 flag. The reader sees status,
                // flag, buffer, flag, buffer.
                final int pedGetMacDukpt = this.PedGetMacDukpt(first, second, input, output, output2);
                reply.writeNoException();
                reply.writeInt(pedGetMacDukpt);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                }
                else {
                    reply.writeInt(0);
                }
                if (output2 != null) {
                    reply.writeInt(1);
                    output2.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 9: {
                data.enforceInterface("IPosSecurityService");
                // Wire order for PedVerifyPlainPin: three ints, a string, then a binder, all read
                // inline from left to right.
                final int pedVerifyPlainPin = this.PedVerifyPlainPin(data.readInt(), data.readInt(), data.readInt(), data.readString(), data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(pedVerifyPlainPin);
                break;
            }
            case 10: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                final int third = data.readInt();
                final String text = data.readString();
                PedRsaPinKey pedRsaPinKey;
                if (data.readInt() != 0) {
                    pedRsaPinKey = (PedRsaPinKey)PedRsaPinKey.CREATOR.createFromParcel(data);
                }
                else {
                    pedRsaPinKey = null;
                }
                // The binder is read only after the optional PedRsaPinKey block. On the wire it
                // therefore follows the key marker and, when present, the key body.
                final int pedVerifyCipherPin = this.PedVerifyCipherPin(first, second, third, text, pedRsaPinKey, data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(pedVerifyCipherPin);
                break;
            }
            case 11: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                PedKcvInfo pedKcvInfo;
                // The KCV info sits between the two leading ints and the call; a 0 marker passes
                // null to PedGetKcv.
                if (data.readInt() != 0) {
                    pedKcvInfo = (PedKcvInfo)PedKcvInfo.CREATOR.createFromParcel(data);
                }
                else {
                    pedKcvInfo = null;
                }
                final PosByteArray output = new PosByteArray();
                final int pedGetKcv = this.PedGetKcv(first, second, pedKcvInfo, output);
                reply.writeNoException();
                reply.writeInt(pedGetKcv);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 12: {
                data.enforceInterface("IPosSecurityService");
                // Two ints and then one byte array, read in that order.
                final int writeKeyVar = this.PedWriteKeyVar(data.readInt(), data.readInt(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(writeKeyVar);
                break;
            }
            case 13: {
                data.enforceInterface("IPosSecurityService");
                // Two ints read in parameter order.
                final int pedSetIntervalTime = this.PedSetIntervalTime(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(pedSetIntervalTime);
                break;
            }
            case 14: {
                data.enforceInterface("IPosSecurityService");
                // createByteArray reads a length-prefixed array, and a negative length gives null,
                // so PedSetKeyTag can receive null.
                final int pedSetKeyTag = this.PedSetKeyTag(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(pedSetKeyTag);
                break;
            }
            case 15: {
                data.enforceInterface("IPosSecurityService");
                // No arguments follow the token, but the token is still enforced before PedErase
                // runs.
                final int pedErase = this.PedErase();
                reply.writeNoException();
                reply.writeInt(pedErase);
                break;
            }
            case 16: {
                data.enforceInterface("IPosSecurityService");
                // The int comes first, then the two arrays in parameter order; swapping the arrays
                // on the sending side would swap their roles here without any error.
                final int writeRsaKey = this.PedWriteRsaKey(data.readInt(), data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(writeRsaKey);
                break;
            }
            case 17: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                final int pedRsaRecover = this.PedRsaRecover(first, input, output);
                reply.writeNoException();
                reply.writeInt(pedRsaRecover);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 18: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final int second = data.readInt();
                final byte[] input = data.createByteArray();
                // The third int sits between the two byte arrays in the stream, so the sender must
                // write int, int, array, int, array in that order.
                final int third = data.readInt();
                final byte[] input2 = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                final PosByteArray output2 = new PosByteArray();
                // Two outputs are filled; they are written back in the same flagged pattern as
                // case 8, output before output2.
                final int pedDukptDes = this.PedDukptDes(first, second, input, third, input2, output, output2);
                reply.writeNoException();
                reply.writeInt(pedDukptDes);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                }
                else {
                    reply.writeInt(0);
                }
                if (output2 != null) {
                    reply.writeInt(1);
                    output2.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 19: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final PosByteArray output = new PosByteArray();
                // One int in and one filled buffer out, followed by the status and flagged buffer
                // as in the other buffer-returning cases.
                final int pedGetDukptKsn = this.PedGetDukptKsn(first, output);
                reply.writeNoException();
                reply.writeInt(pedGetDukptKsn);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 20: {
                data.enforceInterface("IPosSecurityService");
                // Only the status int comes back; no buffer is returned.
                final int pedDukptIncreaseKsn = this.PedDukptIncreaseKsn(data.readInt());
                reply.writeNoException();
                reply.writeInt(pedDukptIncreaseKsn);
                break;
            }
            case 21: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final PosByteArray output = new PosByteArray();
                // The int argument and the returned buffer follow the same pattern as case 19.
                final int pedGetRandom = this.PedGetRandom(first, output);
                reply.writeNoException();
                reply.writeInt(pedGetRandom);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 22: {
                data.enforceInterface("IPosSecurityService");
                // The string lies between the two byte arrays: three ints, an array, a string, an
                // array, then a binder.
                final int pedGetPsamPinBlock = this.PedGetPsamPinBlock(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.readString(), data.createByteArray(), data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(pedGetPsamPinBlock);
                break;
            }
            case 23: {
                data.enforceInterface("IPosSecurityService");
                // One int in and one status int out.
                final int pedKeyManage = this.PedKeyManage(data.readInt());
                reply.writeNoException();
                reply.writeInt(pedKeyManage);
                break;
            }
            case 24: {
                data.enforceInterface("IPosSecurityService");
                // The only argument is a binder. It is passed through as a raw IBinder, not
                // converted by any asInterface.
                final int pedCancelPinBlock = this.PedCancelPinBlock(data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(pedCancelPinBlock);
                break;
            }
            case 25: {
                data.enforceInterface("IPosSecurityService");
                // The array is read before the int, the reverse of most cases here.
                final int pedSetKeyLayout = this.PedSetKeyLayout(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(pedSetKeyLayout);
                break;
            }
            case 26: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // One input array in; the status and a flagged output buffer come back.
                final int sysSensorCheck = this.SysSensorCheck(input, output);
                reply.writeNoException();
                reply.writeInt(sysSensorCheck);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 27: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                final int sysActSecurityFun = this.SysActSecurityFun(input, output);
                reply.writeNoException();
                reply.writeInt(sysActSecurityFun);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 28: {
                data.enforceInterface("IPosSecurityService");
                // Int then binder; the binder stays a raw IBinder for SysHwSelfCheck.
                final int sysHwSelfCheck = this.SysHwSelfCheck(data.readInt(), data.readStrongBinder());
                reply.writeNoException();
                reply.writeInt(sysHwSelfCheck);
                break;
            }
            case 29: {
                data.enforceInterface("IPosSecurityService");
                // Only the value 1 becomes true; 0, 2 or -1 all become false, so senders must
                // encode true as exactly 1.
                this.SysSetAppServiceState(data.readInt() == 1, data.readStrongBinder());
                reply.writeNoException();
                break;
            }
            case 30: {
                data.enforceInterface("IPosSecurityService");
                final boolean sysGetAppServiceState = this.SysGetAppServiceState();
                reply.writeNoException();
                // The boolean goes back as 1 or 0, the same encoding case 29 expects on input.
                final int state = sysGetAppServiceState ? 1 : 0;
                reply.writeInt(state);
                break;
            }
            case 31: {
                data.enforceInterface("IPosSecurityService");
                // Void operation: one int in, and only the exception header is written back.
                this.SysSetWriteKeyResult(data.readInt());
                reply.writeNoException();
                break;
            }
            case 32: {
                data.enforceInterface("IPosSecurityService");
                // No arguments; the result is a single int.
                final int sysGetWriteKeyResult = this.SysGetWriteKeyResult();
                reply.writeNoException();
                reply.writeInt(sysGetWriteKeyResult);
                break;
            }
            case 33: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // One array in, with status and a flagged buffer out, the same shape as cases 26
                // and 27.
                final int gmTransmitData = this.GmTransmitData(input, output);
                reply.writeNoException();
                reply.writeInt(gmTransmitData);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 34: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final byte[] input2 = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // Two input arrays are read in parameter order before the call; the output buffer
                // follows the status in the reply.
                final int gmSM2Encrypt = this.GmSM2Encrypt(input, input2, output);
                reply.writeNoException();
                reply.writeInt(gmSM2Encrypt);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 35: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final byte[] input2 = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // Same layout as case 34: two arrays in, status and flagged buffer out.
                final int gmSM2Decrypt = this.GmSM2Decrypt(input, input2, output);
                reply.writeNoException();
                reply.writeInt(gmSM2Decrypt);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 36: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final byte[] input2 = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // Same two-array-in, buffer-out layout as cases 34 and 35.
                final int gmSM2Sign = this.GmSM2Sign(input, input2, output);
                reply.writeNoException();
                reply.writeInt(gmSM2Sign);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 37: {
                data.enforceInterface("IPosSecurityService");
                // Three arrays are read left to right straight into the call; only the status int
                // comes back.
                final int gmSM2Verify = this.GmSM2Verify(data.createByteArray(), data.createByteArray(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(gmSM2Verify);
                break;
            }
            case 38: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final byte[] input2 = data.createByteArray();
                final byte[] input3 = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // Three input arrays precede the call; the reply is the status then a flagged
                // buffer.
                final int gmSM2Digest = this.GmSM2Digest(input, input2, input3, output);
                reply.writeNoException();
                reply.writeInt(gmSM2Digest);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 39: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // One array in, with status and flagged buffer out.
                final int gmsm3Digest = this.GmSM3Digest(input, output);
                reply.writeNoException();
                reply.writeInt(gmsm3Digest);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 40: {
                data.enforceInterface("IPosSecurityService");
                final String gmGetVersion = this.GmGetVersion();
                reply.writeNoException();
                // The reply holds a string rather than an int status; Parcel.writeString accepts
                // null, so a null version reaches the caller as null.
                reply.writeString(gmGetVersion);
                break;
            }
            case 41: {
                data.enforceInterface("IPosSecurityService");
                // The string comes before the array.
                final int pedSetKeyEntry = this.PedSetKeyEntry(data.readString(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(pedSetKeyEntry);
                break;
            }
            case 42: {
                data.enforceInterface("IPosSecurityService");
                final PosByteArray output = new PosByteArray();
                // The string argument is read inside the call expression, after the output holder
                // was created; creating the holder reads nothing, so the wire order is just the
                // string.
                final int pedGetKeyEntry = this.PedGetKeyEntry(data.readString(), output);
                reply.writeNoException();
                reply.writeInt(pedGetKeyEntry);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 43: {
                data.enforceInterface("IPosSecurityService");
                final int first = data.readInt();
                final PosByteArray output = new PosByteArray();
                // One int in; the status and a flagged buffer come back.
                final int sysRemoteUnlockReq = this.SysRemoteUnlockReq(first, output);
                reply.writeNoException();
                reply.writeInt(sysRemoteUnlockReq);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 44: {
                data.enforceInterface("IPosSecurityService");
                // Int then array, read in parameter order.
                final int sysRemoteUnlockRsp = this.SysRemoteUnlockRsp(data.readInt(), data.createByteArray());
                reply.writeNoException();
                reply.writeInt(sysRemoteUnlockRsp);
                break;
            }
            case 45: {
                data.enforceInterface("IPosSecurityService");
                // A single string argument with a status int back.
                final int pedDeleteKeyEntry = this.PedDeleteKeyEntry(data.readString());
                reply.writeNoException();
                reply.writeInt(pedDeleteKeyEntry);
                break;
            }
            case 46: {
                data.enforceInterface("IPosSecurityService");
                final String[] pedListKeyEntry = this.PedListKeyEntry(data.readString());
                reply.writeNoException();
                // The string array is written with a length prefix; Parcel encodes a null array as
                // length -1, which the reader turns back into null.
                reply.writeStringArray(pedListKeyEntry);
                break;
            }
            case 47: {
                data.enforceInterface("IPosSecurityService");
                final long pedGetKeyEntrySize = this.PedGetKeyEntrySize(data.readString());
                reply.writeNoException();
                // This result is a long, so the reader must use readLong; reading an int here
                // would misread the reply.
                reply.writeLong(pedGetKeyEntrySize);
                break;
            }
            case 48: {
                data.enforceInterface("IPosSecurityService");
                final byte[] input = data.createByteArray();
                final PosByteArray output = new PosByteArray();
                // One array in, with status and flagged buffer out, like case 33.
                final int gmGetInfo = this.GmGetInfo(input, output);
                reply.writeNoException();
                reply.writeInt(gmGetInfo);
                if (output != null) {
                    reply.writeInt(1);
                    output.writeToParcel(reply, 1);
                    break;
                }
                reply.writeInt(0);
                break;
            }
            case 49: {
                data.enforceInterface("IPosSecurityService");
                // Two ints in; void, so only the header is written back.
                this.PedSetWriteKeyResult(data.readInt(), data.readInt());
                reply.writeNoException();
                break;
            }
            case 50: {
                data.enforceInterface("IPosSecurityService");
                // One int in and one status int out, the read-side counterpart to the two-int
                // setter in case 49.
                final int pedGetWriteKeyResult = this.PedGetWriteKeyResult(data.readInt());
                reply.writeNoException();
                reply.writeInt(pedGetWriteKeyResult);
                break;
            }
        }
        // b is true for every listed case and otherwise takes the value returned by
        // Binder.onTransact in the default branch.
        return b;
    }
}
