/*
 * Receives calls on an EMV card-processing service across a Binder boundary and passes each one to
 * an abstract method that a concrete subclass supplies. A caller, normally the proxy that
 * asInterface returns for a remote binder, writes a transaction code, the interface token and the
 * arguments into a Parcel. onTransact matches the code, checks the token, reads the arguments back
 * in the order they were written, calls the matching method, then writes an exception header
 * followed by any result. Objects travel behind a leading int presence marker, and one byte-array
 * output is sized by the caller and sent back filled. The numbers in the TRANSACTION constants are
 * the contract with the sending side, so both sides must use the same values.
 */
package com.pos.sdk.emvcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.utils.PosByteArray;

/**
 * Server-side half of the interface. A subclass implements the Emv*, QPboc*, Picc*,
 * loadRecordToTlv and listener methods, and this class turns each incoming transaction into a call
 * to one of them. Because it extends Binder, an instance can be returned from a service and
 * reached from other processes, while asInterface lets callers hold it through the plain interface
 * type.
 */
public abstract class IPosEmvCoreService$Stub extends Binder implements IPosEmvCoreService {
    /**
     * Interface token. The constructor registers it with attachInterface, most cases check it with
     * enforceInterface, and the descriptor query at the end of onTransact returns it. A sender
     * must write exactly this string at the front of the parcel; Parcel.enforceInterface throws
     * SecurityException when the token differs, so the method is never reached.
     */
    private static final String DESCRIPTOR = "IPosEmvCoreService";
    /**
     * Transaction codes, one per remote method, sent by the caller to pick the case in onTransact.
     * The numbers do not follow name order: TerminalID is 53 while TermInfo is 54, and codes from
     * 112 to 133 are spread through the alphabetic list. A new method therefore needs a number
     * that is not yet taken, and changing any existing value breaks callers that still send it.
     */
    private static final int TRANSACTION_EmvAddCapk = 3;
    private static final int TRANSACTION_EmvAddCapkRevoc = 4;
    private static final int TRANSACTION_EmvAddExceptionFile = 5;
    private static final int TRANSACTION_EmvAddSmCapk = 130;
    private static final int TRANSACTION_EmvAddTermSptApp = 6;
    private static final int TRANSACTION_EmvCardAuth = 7;
    private static final int TRANSACTION_EmvCheckException = 8;
    private static final int TRANSACTION_EmvCheckPinCnt = 9;
    private static final int TRANSACTION_EmvCheckTermSuptPrint = 10;
    private static final int TRANSACTION_EmvClearMagData = 70;
    private static final int TRANSACTION_EmvCreateAppList = 11;
    private static final int TRANSACTION_EmvDelAllCapk = 12;
    private static final int TRANSACTION_EmvDelAllExceptionFile = 13;
    private static final int TRANSACTION_EmvDelAllTermSptApp = 14;
    private static final int TRANSACTION_EmvDelCapk = 15;
    private static final int TRANSACTION_EmvDelCapkRevoc = 16;
    private static final int TRANSACTION_EmvDelExceptionFile = 17;
    /**
     * Highest code in use; its case is the last numbered one in the switch before the descriptor
     * query.
     */
    private static final int TRANSACTION_EmvDelTermSptApp = 133;
    private static final int TRANSACTION_EmvDevDetect = 18;
    private static final int TRANSACTION_EmvDevDetectExt = 123;
    private static final int TRANSACTION_EmvDevRelease = 19;
    private static final int TRANSACTION_EmvDoHolderVerify = 20;
    private static final int TRANSACTION_EmvEnvInit = 21;
    private static final int TRANSACTION_EmvEnvRelease = 22;
    private static final int TRANSACTION_EmvGetAppListNum = 23;
    private static final int TRANSACTION_EmvGetAppName = 24;
    private static final int TRANSACTION_EmvGetAppSelFlag = 25;
    private static final int TRANSACTION_EmvGetBatchCapture = 26;
    private static final int TRANSACTION_EmvGetCheckSum = 27;
    private static final int TRANSACTION_EmvGetCvmList = 28;
    private static final int TRANSACTION_EmvGetDefaultDdol = 29;
    private static final int TRANSACTION_EmvGetDefaultDdolValue = 30;
    private static final int TRANSACTION_EmvGetDefaultTdol = 31;
    private static final int TRANSACTION_EmvGetDefaultTdolValue = 32;
    private static final int TRANSACTION_EmvGetEcBalance = 33;
    private static final int TRANSACTION_EmvGetEcBalanceLimit = 34;
    private static final int TRANSACTION_EmvGetEcPara = 35;
    private static final int TRANSACTION_EmvGetExceptionFileCount = 36;
    private static final int TRANSACTION_EmvGetFloorLimit = 37;
    private static final int TRANSACTION_EmvGetForceOnline = 38;
    private static final int TRANSACTION_EmvGetForcePrint = 39;
    private static final int TRANSACTION_EmvGetLanguage = 40;
    private static final int TRANSACTION_EmvGetMaxTargetPer = 41;
    private static final int TRANSACTION_EmvGetMerchantID = 42;
    private static final int TRANSACTION_EmvGetParamFileSize = 129;
    private static final int TRANSACTION_EmvGetProcOpt = 43;
    private static final int TRANSACTION_EmvGetQPbocParam = 132;
    private static final int TRANSACTION_EmvGetReadyAppList = 44;
    private static final int TRANSACTION_EmvGetScriptResult = 45;
    private static final int TRANSACTION_EmvGetServerIp = 46;
    private static final int TRANSACTION_EmvGetServerPort = 47;
    private static final int TRANSACTION_EmvGetSysTime = 48;
    private static final int TRANSACTION_EmvGetTacDefault = 49;
    private static final int TRANSACTION_EmvGetTacDenial = 50;
    private static final int TRANSACTION_EmvGetTacOnline = 51;
    private static final int TRANSACTION_EmvGetTargetPer = 52;
    private static final int TRANSACTION_EmvGetTermInfo = 54;
    private static final int TRANSACTION_EmvGetTermPara = 55;
    private static final int TRANSACTION_EmvGetTermPinPassStatus = 56;
    private static final int TRANSACTION_EmvGetTermTransType = 57;
    private static final int TRANSACTION_EmvGetTerminalID = 53;
    private static final int TRANSACTION_EmvGetThreshold = 58;
    private static final int TRANSACTION_EmvGetTlvData = 59;
    private static final int TRANSACTION_EmvGetTransChannel = 60;
    private static final int TRANSACTION_EmvIfAdviceNeed = 61;
    private static final int TRANSACTION_EmvInputAmt = 62;
    private static final int TRANSACTION_EmvOnlineTrans = 63;
    private static final int TRANSACTION_EmvPiccTermProc = 64;
    private static final int TRANSACTION_EmvPreProc = 65;
    private static final int TRANSACTION_EmvProcRestric = 66;
    private static final int TRANSACTION_EmvReadCardLog = 67;
    private static final int TRANSACTION_EmvReadEcBalance = 68;
    private static final int TRANSACTION_EmvReadMagData = 69;
    private static final int TRANSACTION_EmvReadRecordData = 71;
    private static final int TRANSACTION_EmvRiskManagement = 72;
    private static final int TRANSACTION_EmvSelectApp = 73;
    private static final int TRANSACTION_EmvSelectAppForLog = 74;
    private static final int TRANSACTION_EmvSetAppSelFlag = 75;
    private static final int TRANSACTION_EmvSetBatchCapture = 76;
    private static final int TRANSACTION_EmvSetCertVerifyResult = 77;
    private static final int TRANSACTION_EmvSetDefaultDdol = 78;
    private static final int TRANSACTION_EmvSetDefaultDdolValue = 79;
    private static final int TRANSACTION_EmvSetDefaultTdol = 80;
    private static final int TRANSACTION_EmvSetDefaultTdolValue = 81;
    private static final int TRANSACTION_EmvSetEcBalanceLimit = 82;
    private static final int TRANSACTION_EmvSetEcPara = 83;
    private static final int TRANSACTION_EmvSetEncryPinResult = 84;
    private static final int TRANSACTION_EmvSetFingerResult = 85;
    private static final int TRANSACTION_EmvSetFloorLimit = 86;
    private static final int TRANSACTION_EmvSetForceOnline = 87;
    private static final int TRANSACTION_EmvSetForcePrint = 88;
    private static final int TRANSACTION_EmvSetLanguage = 89;
    private static final int TRANSACTION_EmvSetMaxTargetPer = 90;
    private static final int TRANSACTION_EmvSetMerchantID = 91;
    private static final int TRANSACTION_EmvSetOnlinePinBlk = 92;
    private static final int TRANSACTION_EmvSetOnlinePinResult = 93;
    private static final int TRANSACTION_EmvSetPlainVerifyResult = 94;
    private static final int TRANSACTION_EmvSetQPbocParam = 131;
    private static final int TRANSACTION_EmvSetServerIp = 95;
    private static final int TRANSACTION_EmvSetServerPort = 96;
    private static final int TRANSACTION_EmvSetSysTime = 97;
    private static final int TRANSACTION_EmvSetTacDefault = 98;
    private static final int TRANSACTION_EmvSetTacDenial = 99;
    private static final int TRANSACTION_EmvSetTacOnline = 100;
    private static final int TRANSACTION_EmvSetTargetPer = 101;
    private static final int TRANSACTION_EmvSetTermFunc = 102;
    private static final int TRANSACTION_EmvSetTermInfo = 104;
    private static final int TRANSACTION_EmvSetTermPara = 105;
    private static final int TRANSACTION_EmvSetTermTransType = 106;
    private static final int TRANSACTION_EmvSetTerminalID = 103;
    private static final int TRANSACTION_EmvSetThreshold = 107;
    private static final int TRANSACTION_EmvSetTransChannel = 108;
    private static final int TRANSACTION_EmvTermActAnalyse = 109;
    private static final int TRANSACTION_EmvTransProc = 110;
    private static final int TRANSACTION_EmvVerifyFinger = 111;
    private static final int TRANSACTION_PiccDoGPOAfterFlashCard = 126;
    private static final int TRANSACTION_PiccSelectAppNoGPO = 125;
    private static final int TRANSACTION_QPbocDoCvm = 119;
    private static final int TRANSACTION_QPbocFdda = 118;
    private static final int TRANSACTION_QPbocFlashCardReadLastRecord = 128;
    private static final int TRANSACTION_QPbocFlashCardReadPan = 127;
    private static final int TRANSACTION_QPbocGetAvailableOffSpdAmt = 120;
    private static final int TRANSACTION_QPbocGetTerminalTransAttr = 122;
    private static final int TRANSACTION_QPbocIfOffToOnline = 117;
    private static final int TRANSACTION_QPbocReadCardLog = 114;
    private static final int TRANSACTION_QPbocReadPanByReadRecord = 113;
    private static final int TRANSACTION_QPbocReadRecordData = 112;
    private static final int TRANSACTION_QPbocSetTerminalTransAttr = 121;
    private static final int TRANSACTION_QPbocTerminalProcess = 115;
    private static final int TRANSACTION_QPbocTrans = 116;
    private static final int TRANSACTION_loadRecordToTlv = 124;
    /**
     * The two listener codes are matched in onTransact by the literal values 1 and 2, not through
     * these constants, so editing either constant would not move those cases; keep the constant
     * and the literal equal.
     */
    private static final int TRANSACTION_registerListener = 1;
    private static final int TRANSACTION_unregisterListener = 2;

    /**
     * attachInterface stores this object together with DESCRIPTOR. That pairing is what lets
     * queryLocalInterface in asInterface find the object when the caller runs in the same process,
     * so such calls skip parceling entirely.
     */
    public IPosEmvCoreService$Stub() {
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns a binder handed out by the service into an object callable as IPosEmvCoreService. A
     * null binder gives null. If the binder is a local object registered under DESCRIPTOR that
     * implements the interface, that object is returned as it is and calls become ordinary Java
     * calls; any other binder is wrapped in a Proxy that marshals each call into a transaction
     * handled by onTransact on the far side.
     */
    public static IPosEmvCoreService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof test covers a local object that registered the same descriptor string
        // without implementing this interface; such a binder is treated like a remote one and
        // wrapped rather than cast, which would fail with ClassCastException.
        if (iin == null || !(iin instanceof IPosEmvCoreService)) {
            return new IPosEmvCoreService$Stub$Proxy(obj);
        }
        return (IPosEmvCoreService) iin;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Scratch array shared by the switch; only the CVM-list case assigns it, where it carries
        // output data back to the caller.
        byte[] _arg0;
        switch (code) {
            // The listener arrives as a raw binder and is wrapped by
            // IPosEmvCoreListener$Stub.asInterface, so the implementation can call back into the
            // process that registered it, whether that is this process or another one.
            case 1:
                data.enforceInterface(DESCRIPTOR);
                registerListener(IPosEmvCoreListener$Stub.asInterface(data.readStrongBinder()));
                // Methods without a result write only the no-exception header; the caller reads it
                // to learn that the call finished without a remote exception.
                reply.writeNoException();
                return true;
            case 2:
                data.enforceInterface(DESCRIPTOR);
                // Unregistering reads the binder the same way as registering, so the
                // implementation receives a wrapper for the same remote object the caller
                // registered earlier.
                unregisterListener(IPosEmvCoreListener$Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvAddCapk /*{ENCODED_INT: 3}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvCapk posEmvCapk_arg0;
                // The leading int is a presence marker: 0 means the sender passed null, any other
                // value means a PosEmvCapk follows and is rebuilt through its CREATOR. The marker
                // is read first so the parcel position stays aligned with what the sender wrote,
                // and the implementation must accept a null key.
                if (data.readInt() != 0) {
                    posEmvCapk_arg0 = (PosEmvCapk) PosEmvCapk.CREATOR.createFromParcel(data);
                } else {
                    posEmvCapk_arg0 = null;
                }
                // The int status from the implementation goes after the header; the caller
                // receives it as the method's return value.
                int _result = EmvAddCapk(posEmvCapk_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case TRANSACTION_EmvAddCapkRevoc /*{ENCODED_INT: 4}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvRevocList posEmvRevocList_arg0;
                // Same presence-marker scheme as the key case above, here for a PosEmvRevocList; a
                // null list is passed through as null.
                if (data.readInt() != 0) {
                    posEmvRevocList_arg0 = (PosEmvRevocList) PosEmvRevocList.CREATOR.createFromParcel(data);
                } else {
                    posEmvRevocList_arg0 = null;
                }
                EmvAddCapkRevoc(posEmvRevocList_arg0);
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvAddExceptionFile /*{ENCODED_INT: 5}*/:
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads a length and then that many bytes; a negative length
                // written for a null array yields null here, so the implementation may receive
                // null.
                EmvAddExceptionFile(data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvAddTermSptApp /*{ENCODED_INT: 6}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvAppList posEmvAppList_arg0;
                // PosEmvAppList is read behind a presence marker, and the implementation returns
                // an int status that the reply carries.
                if (data.readInt() != 0) {
                    posEmvAppList_arg0 = (PosEmvAppList) PosEmvAppList.CREATOR.createFromParcel(data);
                } else {
                    posEmvAppList_arg0 = null;
                }
                int _result2 = EmvAddTermSptApp(posEmvAppList_arg0);
                reply.writeNoException();
                reply.writeInt(_result2);
                return true;
            case TRANSACTION_EmvCardAuth /*{ENCODED_INT: 7}*/:
                data.enforceInterface(DESCRIPTOR);
                // Cases with no arguments read nothing beyond the token; the reply holds only the
                // header and the int status.
                int _result3 = EmvCardAuth();
                reply.writeNoException();
                reply.writeInt(_result3);
                return true;
            case TRANSACTION_EmvCheckException /*{ENCODED_INT: 8}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result4 = EmvCheckException();
                reply.writeNoException();
                reply.writeInt(_result4);
                return true;
            case TRANSACTION_EmvCheckPinCnt /*{ENCODED_INT: 9}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result5 = EmvCheckPinCnt();
                reply.writeNoException();
                reply.writeInt(_result5);
                return true;
            case TRANSACTION_EmvCheckTermSuptPrint /*{ENCODED_INT: 10}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result6 = EmvCheckTermSuptPrint();
                reply.writeNoException();
                reply.writeInt(_result6);
                return true;
            case TRANSACTION_EmvCreateAppList /*{ENCODED_INT: 11}*/:
                data.enforceInterface(DESCRIPTOR);
                // The single int argument is read and forwarded as it is; what its values select
                // is decided by the implementation.
                int _result7 = EmvCreateAppList(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result7);
                return true;
            case TRANSACTION_EmvDelAllCapk /*{ENCODED_INT: 12}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvDelAllCapk();
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDelAllExceptionFile /*{ENCODED_INT: 13}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvDelAllExceptionFile();
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDelAllTermSptApp /*{ENCODED_INT: 14}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result8 = EmvDelAllTermSptApp();
                reply.writeNoException();
                reply.writeInt(_result8);
                return true;
            case TRANSACTION_EmvDelCapk /*{ENCODED_INT: 15}*/:
                data.enforceInterface(DESCRIPTOR);
                // Two arguments are read as a byte and then a byte array, in the order they appear
                // in the method signature; swapping the reads would take the array's length field
                // as the byte and misread everything after it.
                EmvDelCapk(data.readByte(), data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDelCapkRevoc /*{ENCODED_INT: 16}*/:
                data.enforceInterface(DESCRIPTOR);
                // Same byte-then-array layout as EmvDelCapk, so the sender must write the two
                // values in that order.
                EmvDelCapkRevoc(data.readByte(), data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDelExceptionFile /*{ENCODED_INT: 17}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvDelExceptionFile(data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDevDetect /*{ENCODED_INT: 18}*/:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates call arguments left to right, so the first readInt becomes the
                // first parameter and the second readInt the second, matching the order the sender
                // wrote them.
                int _result9 = EmvDevDetect(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result9);
                return true;
            case TRANSACTION_EmvDevRelease /*{ENCODED_INT: 19}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvDevRelease();
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvDoHolderVerify /*{ENCODED_INT: 20}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result10 = EmvDoHolderVerify();
                reply.writeNoException();
                reply.writeInt(_result10);
                return true;
            case TRANSACTION_EmvEnvInit /*{ENCODED_INT: 21}*/:
                data.enforceInterface(DESCRIPTOR);
                // The binder is passed through unwrapped, so the implementation decides which
                // interface it carries; EmvEnvRelease below receives its binder the same way.
                EmvEnvInit(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvEnvRelease /*{ENCODED_INT: 22}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvEnvRelease(data.readStrongBinder());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvGetAppListNum /*{ENCODED_INT: 23}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result11 = EmvGetAppListNum();
                reply.writeNoException();
                reply.writeInt(_result11);
                return true;
            case TRANSACTION_EmvGetAppName /*{ENCODED_INT: 24}*/:
                data.enforceInterface(DESCRIPTOR);
                // The int argument selects the entry whose name is returned; a null String from
                // the implementation is still written and reaches the caller as null.
                String _result12 = EmvGetAppName(data.readInt());
                reply.writeNoException();
                reply.writeString(_result12);
                return true;
            case TRANSACTION_EmvGetAppSelFlag /*{ENCODED_INT: 25}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result13 = EmvGetAppSelFlag();
                reply.writeNoException();
                reply.writeInt(_result13);
                return true;
            case TRANSACTION_EmvGetBatchCapture /*{ENCODED_INT: 26}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result14 = EmvGetBatchCapture();
                reply.writeNoException();
                reply.writeInt(_result14);
                return true;
            case TRANSACTION_EmvGetCheckSum /*{ENCODED_INT: 27}*/:
                data.enforceInterface(DESCRIPTOR);
                String _result15 = EmvGetCheckSum();
                reply.writeNoException();
                reply.writeString(_result15);
                return true;
            case TRANSACTION_EmvGetCvmList /*{ENCODED_INT: 28}*/:
                data.enforceInterface(DESCRIPTOR);
                // The sender writes only the length of its output buffer, not its contents. A
                // negative length means null was passed; otherwise a zero-filled array of that
                // size is created, the implementation fills it, and it is written back after the
                // status. For example, a length of 4 gives a 4-byte array, and the reply holds the
                // header, the int result, then a length of 4 and the four bytes.
                int _arg0_length = data.readInt();
                if (_arg0_length < 0) {
                    _arg0 = null;
                } else {
                    _arg0 = new byte[_arg0_length];
                }
                int _result16 = EmvGetCvmList(_arg0);
                reply.writeNoException();
                reply.writeInt(_result16);
                reply.writeByteArray(_arg0);
                return true;
            case TRANSACTION_EmvGetDefaultDdol /*{ENCODED_INT: 29}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result17 = EmvGetDefaultDdol();
                reply.writeNoException();
                reply.writeInt(_result17);
                return true;
            case TRANSACTION_EmvGetDefaultDdolValue /*{ENCODED_INT: 30}*/:
                data.enforceInterface(DESCRIPTOR);
                // Byte-array results are written with writeByteArray, which writes a length
                // followed by the bytes, or a length of -1 for null, so the caller can tell a null
                // result from an empty one.
                byte[] _result18 = EmvGetDefaultDdolValue();
                reply.writeNoException();
                reply.writeByteArray(_result18);
                return true;
            case TRANSACTION_EmvGetDefaultTdol /*{ENCODED_INT: 31}*/:
                int _result19 = EmvGetDefaultTdol();
                reply.writeNoException();
                reply.writeInt(_result19);
                return true;
            case TRANSACTION_EmvGetDefaultTdolValue /*{ENCODED_INT: 32}*/:
                // DDOL and TDOL are each exposed as an int getter and a byte-array value getter,
                // with the setters further down taking an int and a String respectively.
                data.enforceInterface(DESCRIPTOR);
                byte[] _result20 = EmvGetDefaultTdolValue();
                reply.writeNoException();
                reply.writeByteArray(_result20);
                return true;
            case TRANSACTION_EmvGetEcBalance /*{ENCODED_INT: 33}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result21 = EmvGetEcBalance();
                reply.writeNoException();
                reply.writeInt(_result21);
                return true;
            case TRANSACTION_EmvGetEcBalanceLimit /*{ENCODED_INT: 34}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result22 = EmvGetEcBalanceLimit();
                reply.writeNoException();
                reply.writeInt(_result22);
                return true;
            case TRANSACTION_EmvGetEcPara /*{ENCODED_INT: 35}*/:
                data.enforceInterface(DESCRIPTOR);
                // A returned object is sent as marker 1 followed by its fields, and null as marker
                // 0 alone, mirroring how object arguments are read. The flag 1 given to
                // writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, telling the object it
                // is being written as a return value.
                PosEmvTmecParam tmecReturn = EmvGetEcPara();
                reply.writeNoException();
                if (tmecReturn != null) {
                    reply.writeInt(1);
                    tmecReturn.writeToParcel(reply, 1);
                    // Returning inside the branch ends the case; the 0 marker below is written
                    // only when the result is null, so exactly one marker is ever written.
                    return true;
                }
                reply.writeInt(0);
                return true;
            case TRANSACTION_EmvGetExceptionFileCount /*{ENCODED_INT: 36}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result23 = EmvGetExceptionFileCount();
                reply.writeNoException();
                reply.writeInt(_result23);
                return true;
            case TRANSACTION_EmvGetFloorLimit /*{ENCODED_INT: 37}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result24 = EmvGetFloorLimit();
                reply.writeNoException();
                reply.writeInt(_result24);
                return true;
            case TRANSACTION_EmvGetForceOnline /*{ENCODED_INT: 38}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result25 = EmvGetForceOnline();
                reply.writeNoException();
                reply.writeInt(_result25);
                return true;
            case TRANSACTION_EmvGetForcePrint /*{ENCODED_INT: 39}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result26 = EmvGetForcePrint();
                reply.writeNoException();
                reply.writeInt(_result26);
                return true;
            case TRANSACTION_EmvGetLanguage /*{ENCODED_INT: 40}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result27 = EmvGetLanguage();
                reply.writeNoException();
                reply.writeInt(_result27);
                return true;
            case TRANSACTION_EmvGetMaxTargetPer /*{ENCODED_INT: 41}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result28 = EmvGetMaxTargetPer();
                reply.writeNoException();
                reply.writeInt(_result28);
                return true;
            case TRANSACTION_EmvGetMerchantID /*{ENCODED_INT: 42}*/:
                data.enforceInterface(DESCRIPTOR);
                // String results such as the merchant ID are written with writeString, which also
                // handles a null result.
                String _result29 = EmvGetMerchantID();
                reply.writeNoException();
                reply.writeString(_result29);
                return true;
            case TRANSACTION_EmvGetProcOpt /*{ENCODED_INT: 43}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result30 = EmvGetProcOpt();
                reply.writeNoException();
                reply.writeInt(_result30);
                return true;
            case TRANSACTION_EmvGetReadyAppList /*{ENCODED_INT: 44}*/:
                data.enforceInterface(DESCRIPTOR);
                // writeTypedArray writes the element count and then, for each element, a presence
                // marker followed by its fields; a null array is sent as a count of -1, which the
                // caller can tell apart from an empty list.
                PosEmvAppList[] _result31 = EmvGetReadyAppList();
                reply.writeNoException();
                reply.writeTypedArray(_result31, 1);
                return true;
            case TRANSACTION_EmvGetScriptResult /*{ENCODED_INT: 45}*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result32 = EmvGetScriptResult();
                reply.writeNoException();
                reply.writeByteArray(_result32);
                return true;
            case TRANSACTION_EmvGetServerIp /*{ENCODED_INT: 46}*/:
                data.enforceInterface(DESCRIPTOR);
                String _result33 = EmvGetServerIp();
                reply.writeNoException();
                reply.writeString(_result33);
                return true;
            case TRANSACTION_EmvGetServerPort /*{ENCODED_INT: 47}*/:
                data.enforceInterface(DESCRIPTOR);
                // The server port travels as a String, the same type EmvSetServerPort takes
                // further down, not as a number.
                String _result34 = EmvGetServerPort();
                reply.writeNoException();
                reply.writeString(_result34);
                return true;
            case TRANSACTION_EmvGetSysTime /*{ENCODED_INT: 48}*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result35 = EmvGetSysTime();
                reply.writeNoException();
                reply.writeByteArray(_result35);
                return true;
            case TRANSACTION_EmvGetTacDefault /*{ENCODED_INT: 49}*/:
                data.enforceInterface(DESCRIPTOR);
                // The three TAC getters each return raw bytes, while their setters further down
                // take a String, so the two directions use different forms of the value.
                byte[] _result36 = EmvGetTacDefault();
                reply.writeNoException();
                reply.writeByteArray(_result36);
                return true;
            case TRANSACTION_EmvGetTacDenial /*{ENCODED_INT: 50}*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result37 = EmvGetTacDenial();
                reply.writeNoException();
                reply.writeByteArray(_result37);
                return true;
            case TRANSACTION_EmvGetTacOnline /*{ENCODED_INT: 51}*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result38 = EmvGetTacOnline();
                reply.writeNoException();
                reply.writeByteArray(_result38);
                return true;
            case TRANSACTION_EmvGetTargetPer /*{ENCODED_INT: 52}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result39 = EmvGetTargetPer();
                reply.writeNoException();
                reply.writeInt(_result39);
                return true;
            case TRANSACTION_EmvGetTerminalID /*{ENCODED_INT: 53}*/:
                data.enforceInterface(DESCRIPTOR);
                String _result40 = EmvGetTerminalID();
                reply.writeNoException();
                reply.writeString(_result40);
                return true;
            case TRANSACTION_EmvGetTermInfo /*{ENCODED_INT: 54}*/:
                data.enforceInterface(DESCRIPTOR);
                // Same nullable-object reply as the EC parameter case: marker 1 plus the
                // PosTermInfo fields, or marker 0 alone.
                PosTermInfo _result41 = EmvGetTermInfo();
                reply.writeNoException();
                if (_result41 != null) {
                    reply.writeInt(1);
                    _result41.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case TRANSACTION_EmvGetTermPara /*{ENCODED_INT: 55}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvParam _result42 = EmvGetTermPara();
                reply.writeNoException();
                if (_result42 != null) {
                    reply.writeInt(1);
                    _result42.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case TRANSACTION_EmvGetTermPinPassStatus /*{ENCODED_INT: 56}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result43 = EmvGetTermPinPassStatus();
                reply.writeNoException();
                reply.writeInt(_result43);
                return true;
            case TRANSACTION_EmvGetTermTransType /*{ENCODED_INT: 57}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result44 = EmvGetTermTransType();
                reply.writeNoException();
                reply.writeInt(_result44);
                return true;
            case TRANSACTION_EmvGetThreshold /*{ENCODED_INT: 58}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result45 = EmvGetThreshold();
                reply.writeNoException();
                reply.writeInt(_result45);
                return true;
            case TRANSACTION_EmvGetTlvData /*{ENCODED_INT: 59}*/:
                data.enforceInterface(DESCRIPTOR);
                // The int argument chooses which data item is returned; the reply carries whatever
                // bytes the implementation hands back, or a -1 length for null.
                byte[] _result46 = EmvGetTlvData(data.readInt());
                reply.writeNoException();
                reply.writeByteArray(_result46);
                return true;
            case TRANSACTION_EmvGetTransChannel /*{ENCODED_INT: 60}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result47 = EmvGetTransChannel();
                reply.writeNoException();
                reply.writeInt(_result47);
                return true;
            case TRANSACTION_EmvIfAdviceNeed /*{ENCODED_INT: 61}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result48 = EmvIfAdviceNeed();
                reply.writeNoException();
                reply.writeInt(_result48);
                return true;
            case TRANSACTION_EmvInputAmt /*{ENCODED_INT: 62}*/:
                data.enforceInterface(DESCRIPTOR);
                // The two Strings are read in signature order; both may be null if the sender
                // wrote null.
                int _result49 = EmvInputAmt(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result49);
                return true;
            case TRANSACTION_EmvOnlineTrans /*{ENCODED_INT: 63}*/:
                data.enforceInterface(DESCRIPTOR);
                // Eight arguments are read strictly in signature order: int, two byte arrays, int,
                // byte array, int, byte array, int. Left-to-right argument evaluation keeps these
                // positional reads lined up with the sender; pulling them into locals in a
                // different order would shift every later value.
                int _result50 = EmvOnlineTrans(data.readInt(), data.createByteArray(), data.createByteArray(), data.readInt(), data.createByteArray(), data.readInt(), data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result50);
                return true;
            case TRANSACTION_EmvPiccTermProc /*{ENCODED_INT: 64}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result51 = EmvPiccTermProc();
                reply.writeNoException();
                reply.writeInt(_result51);
                return true;
            case TRANSACTION_EmvPreProc /*{ENCODED_INT: 65}*/:
                data.enforceInterface(DESCRIPTOR);
                // EmvPreProc takes a single String and returns an int status; a null String is
                // passed through.
                int _result52 = EmvPreProc(data.readString());
                reply.writeNoException();
                reply.writeInt(_result52);
                return true;
            case TRANSACTION_EmvProcRestric /*{ENCODED_INT: 66}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result53 = EmvProcRestric();
                reply.writeNoException();
                reply.writeInt(_result53);
                return true;
            case TRANSACTION_EmvReadCardLog /*{ENCODED_INT: 67}*/:
                data.enforceInterface(DESCRIPTOR);
                // Card-log reading takes an int and returns a String, the same shape as
                // QPbocReadCardLog further down.
                String _result54 = EmvReadCardLog(data.readInt());
                reply.writeNoException();
                reply.writeString(_result54);
                return true;
            case TRANSACTION_EmvReadEcBalance /*{ENCODED_INT: 68}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result55 = EmvReadEcBalance();
                reply.writeNoException();
                reply.writeInt(_result55);
                return true;
            case TRANSACTION_EmvReadMagData /*{ENCODED_INT: 69}*/:
                data.enforceInterface(DESCRIPTOR);
                // Reading magnetic data takes an int and returns bytes, and the next case clears
                // data with the same kind of int argument and returns nothing.
                byte[] _result56 = EmvReadMagData(data.readInt());
                reply.writeNoException();
                reply.writeByteArray(_result56);
                return true;
            case TRANSACTION_EmvClearMagData /*{ENCODED_INT: 70}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvClearMagData(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvReadRecordData /*{ENCODED_INT: 71}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result57 = EmvReadRecordData();
                reply.writeNoException();
                reply.writeInt(_result57);
                return true;
            case TRANSACTION_EmvRiskManagement /*{ENCODED_INT: 72}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvRiskManagement();
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSelectApp /*{ENCODED_INT: 73}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result58 = EmvSelectApp(data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result58);
                return true;
            case TRANSACTION_EmvSelectAppForLog /*{ENCODED_INT: 74}*/:
                data.enforceInterface(DESCRIPTOR);
                // Three ints are read in order and passed as the first, second and third
                // parameters of EmvSelectAppForLog.
                int _result59 = EmvSelectAppForLog(data.readInt(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result59);
                return true;
            case TRANSACTION_EmvSetAppSelFlag /*{ENCODED_INT: 75}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result60 = EmvSetAppSelFlag(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result60);
                return true;
            case TRANSACTION_EmvSetBatchCapture /*{ENCODED_INT: 76}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result61 = EmvSetBatchCapture(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result61);
                return true;
            case TRANSACTION_EmvSetCertVerifyResult /*{ENCODED_INT: 77}*/:
                data.enforceInterface(DESCRIPTOR);
                // Many setters here, such as this one, return nothing: the reply holds only the
                // header, so the caller gets no status to check.
                EmvSetCertVerifyResult(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetDefaultDdol /*{ENCODED_INT: 78}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result62 = EmvSetDefaultDdol(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result62);
                return true;
            case TRANSACTION_EmvSetDefaultDdolValue /*{ENCODED_INT: 79}*/:
                data.enforceInterface(DESCRIPTOR);
                // The DDOL value is sent as a String and the status returned as an int; the
                // matching getter earlier returns bytes.
                int _result63 = EmvSetDefaultDdolValue(data.readString());
                reply.writeNoException();
                reply.writeInt(_result63);
                return true;
            case TRANSACTION_EmvSetDefaultTdol /*{ENCODED_INT: 80}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result64 = EmvSetDefaultTdol(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result64);
                return true;
            case TRANSACTION_EmvSetDefaultTdolValue /*{ENCODED_INT: 81}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result65 = EmvSetDefaultTdolValue(data.readString());
                reply.writeNoException();
                reply.writeInt(_result65);
                return true;
            case TRANSACTION_EmvSetEcBalanceLimit /*{ENCODED_INT: 82}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetEcBalanceLimit(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetEcPara /*{ENCODED_INT: 83}*/:
                data.enforceInterface(DESCRIPTOR);
                // The local starts as null and is replaced only when the presence marker is
                // non-zero, so a null PosEmvTmecParam from the sender reaches EmvSetEcPara as
                // null.
                PosEmvTmecParam posEmvTmecParam_arg0 = null;
                if (data.readInt() != 0) {
                    posEmvTmecParam_arg0 = (PosEmvTmecParam) PosEmvTmecParam.CREATOR.createFromParcel(data);
                }
                EmvSetEcPara(posEmvTmecParam_arg0);
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetEncryPinResult /*{ENCODED_INT: 84}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetEncryPinResult(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetFingerResult /*{ENCODED_INT: 85}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetFingerResult(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetFloorLimit /*{ENCODED_INT: 86}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result66 = EmvSetFloorLimit(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result66);
                return true;
            case TRANSACTION_EmvSetForceOnline /*{ENCODED_INT: 87}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result67 = EmvSetForceOnline(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result67);
                return true;
            case TRANSACTION_EmvSetForcePrint /*{ENCODED_INT: 88}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetForcePrint(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetLanguage /*{ENCODED_INT: 89}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result68 = EmvSetLanguage(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result68);
                return true;
            case TRANSACTION_EmvSetMaxTargetPer /*{ENCODED_INT: 90}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result69 = EmvSetMaxTargetPer(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result69);
                return true;
            case TRANSACTION_EmvSetMerchantID /*{ENCODED_INT: 91}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result70 = EmvSetMerchantID(data.readString());
                reply.writeNoException();
                reply.writeInt(_result70);
                return true;
            case TRANSACTION_EmvSetOnlinePinBlk /*{ENCODED_INT: 92}*/:
                data.enforceInterface(DESCRIPTOR);
                // The PIN block arrives as a byte array and may be null; no status is returned.
                EmvSetOnlinePinBlk(data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetOnlinePinResult /*{ENCODED_INT: 93}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetOnlinePinResult(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetPlainVerifyResult /*{ENCODED_INT: 94}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetPlainVerifyResult(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetServerIp /*{ENCODED_INT: 95}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetServerIp(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetServerPort /*{ENCODED_INT: 96}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetServerPort(data.readString());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetSysTime /*{ENCODED_INT: 97}*/:
                data.enforceInterface(DESCRIPTOR);
                // The system time is sent as a String and an int status comes back; the getter
                // returns raw bytes instead.
                int _result71 = EmvSetSysTime(data.readString());
                reply.writeNoException();
                reply.writeInt(_result71);
                return true;
            case TRANSACTION_EmvSetTacDefault /*{ENCODED_INT: 98}*/:
                data.enforceInterface(DESCRIPTOR);
                // Each TAC setter takes a String and returns an int status, so the caller can
                // check the result of each one.
                int _result72 = EmvSetTacDefault(data.readString());
                reply.writeNoException();
                reply.writeInt(_result72);
                return true;
            case TRANSACTION_EmvSetTacDenial /*{ENCODED_INT: 99}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result73 = EmvSetTacDenial(data.readString());
                reply.writeNoException();
                reply.writeInt(_result73);
                return true;
            case TRANSACTION_EmvSetTacOnline /*{ENCODED_INT: 100}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result74 = EmvSetTacOnline(data.readString());
                reply.writeNoException();
                reply.writeInt(_result74);
                return true;
            case TRANSACTION_EmvSetTargetPer /*{ENCODED_INT: 101}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result75 = EmvSetTargetPer(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result75);
                return true;
            case TRANSACTION_EmvSetTermFunc /*{ENCODED_INT: 102}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetTermFunc(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetTerminalID /*{ENCODED_INT: 103}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result76 = EmvSetTerminalID(data.readString());
                reply.writeNoException();
                reply.writeInt(_result76);
                return true;
            case TRANSACTION_EmvSetTermInfo /*{ENCODED_INT: 104}*/:
                data.enforceInterface(DESCRIPTOR);
                // Same null-default pattern as EmvSetEcPara; terminal info is set without
                // returning a status.
                PosTermInfo posTermInfo_arg0 = null;
                if (data.readInt() != 0) {
                    posTermInfo_arg0 = (PosTermInfo) PosTermInfo.CREATOR.createFromParcel(data);
                }
                EmvSetTermInfo(posTermInfo_arg0);
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvSetTermPara /*{ENCODED_INT: 105}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvParam posEmvParam_arg0 = null;
                // Unlike EmvSetTermInfo, setting the terminal parameters returns an int status
                // after the header.
                if (data.readInt() != 0) {
                    posEmvParam_arg0 = (PosEmvParam) PosEmvParam.CREATOR.createFromParcel(data);
                }
                int _result77 = EmvSetTermPara(posEmvParam_arg0);
                reply.writeNoException();
                reply.writeInt(_result77);
                return true;
            case TRANSACTION_EmvSetTermTransType /*{ENCODED_INT: 106}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result78 = EmvSetTermTransType(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result78);
                return true;
            case TRANSACTION_EmvSetThreshold /*{ENCODED_INT: 107}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result79 = EmvSetThreshold(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result79);
                return true;
            case TRANSACTION_EmvSetTransChannel /*{ENCODED_INT: 108}*/:
                data.enforceInterface(DESCRIPTOR);
                EmvSetTransChannel(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_EmvTermActAnalyse /*{ENCODED_INT: 109}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result80 = EmvTermActAnalyse();
                reply.writeNoException();
                reply.writeInt(_result80);
                return true;
            case TRANSACTION_EmvTransProc /*{ENCODED_INT: 110}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result81 = EmvTransProc();
                reply.writeNoException();
                reply.writeInt(_result81);
                return true;
            case TRANSACTION_EmvVerifyFinger /*{ENCODED_INT: 111}*/:
                data.enforceInterface(DESCRIPTOR);
                // The first two arguments are inputs. The two PosByteArray objects are new, empty
                // containers made here for the implementation to fill as outputs. After the status
                // each one is written back behind a presence marker, first _arg2 and then _arg3,
                // and the caller must read them in that same order to recover the two outputs.
                byte[] _arg0Data = data.createByteArray();
                int _arg1 = data.readInt();
                PosByteArray _arg2 = new PosByteArray();
                PosByteArray _arg3 = new PosByteArray();
                int _result82 = EmvVerifyFinger(_arg0Data, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result82);
                if (_arg2 != null) {
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                // The second output is written last; its 0 marker is written only when the branch
                // above is not taken.
                if (_arg3 != null) {
                    reply.writeInt(1);
                    _arg3.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case TRANSACTION_QPbocReadRecordData /*{ENCODED_INT: 112}*/:
                data.enforceInterface(DESCRIPTOR);
                // The QPboc cases from here take no arguments and return an int status, except the
                // card-log read, the offline amount and the two attribute calls below.
                int _result83 = QPbocReadRecordData();
                reply.writeNoException();
                reply.writeInt(_result83);
                return true;
            case TRANSACTION_QPbocReadPanByReadRecord /*{ENCODED_INT: 113}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result84 = QPbocReadPanByReadRecord();
                reply.writeNoException();
                reply.writeInt(_result84);
                return true;
            case TRANSACTION_QPbocReadCardLog /*{ENCODED_INT: 114}*/:
                data.enforceInterface(DESCRIPTOR);
                // The int argument is forwarded and the resulting String, possibly null, is
                // written back.
                String _result85 = QPbocReadCardLog(data.readInt());
                reply.writeNoException();
                reply.writeString(_result85);
                return true;
            case TRANSACTION_QPbocTerminalProcess /*{ENCODED_INT: 115}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result86 = QPbocTerminalProcess();
                reply.writeNoException();
                reply.writeInt(_result86);
                return true;
            case TRANSACTION_QPbocTrans /*{ENCODED_INT: 116}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result87 = QPbocTrans();
                reply.writeNoException();
                reply.writeInt(_result87);
                return true;
            case TRANSACTION_QPbocIfOffToOnline /*{ENCODED_INT: 117}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result88 = QPbocIfOffToOnline();
                reply.writeNoException();
                reply.writeInt(_result88);
                return true;
            case TRANSACTION_QPbocFdda /*{ENCODED_INT: 118}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result89 = QPbocFdda();
                reply.writeNoException();
                reply.writeInt(_result89);
                return true;
            case TRANSACTION_QPbocDoCvm /*{ENCODED_INT: 119}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result90 = QPbocDoCvm();
                reply.writeNoException();
                reply.writeInt(_result90);
                return true;
            case TRANSACTION_QPbocGetAvailableOffSpdAmt /*{ENCODED_INT: 120}*/:
                data.enforceInterface(DESCRIPTOR);
                // The offline spendable amount is a long and is written with writeLong, so the
                // caller must read it with readLong; reading an int would take only half the
                // value.
                long _result91 = QPbocGetAvailableOffSpdAmt();
                reply.writeNoException();
                reply.writeLong(_result91);
                return true;
            case TRANSACTION_QPbocSetTerminalTransAttr /*{ENCODED_INT: 121}*/:
                data.enforceInterface(DESCRIPTOR);
                // Terminal transaction attributes are set as raw bytes with no status returned;
                // the next case reads them back as bytes.
                QPbocSetTerminalTransAttr(data.createByteArray());
                reply.writeNoException();
                return true;
            case TRANSACTION_QPbocGetTerminalTransAttr /*{ENCODED_INT: 122}*/:
                data.enforceInterface(DESCRIPTOR);
                byte[] _result92 = QPbocGetTerminalTransAttr();
                reply.writeNoException();
                reply.writeByteArray(_result92);
                return true;
            case TRANSACTION_EmvDevDetectExt /*{ENCODED_INT: 123}*/:
                data.enforceInterface(DESCRIPTOR);
                // Takes the same two ints as EmvDevDetect, read first, followed by an extra String
                // read last.
                int _result93 = EmvDevDetectExt(data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result93);
                return true;
            case TRANSACTION_loadRecordToTlv /*{ENCODED_INT: 124}*/:
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read as a byte array, an int and a String, in that order; the int
                // status is returned.
                int _result94 = loadRecordToTlv(data.createByteArray(), data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result94);
                return true;
            case TRANSACTION_PiccSelectAppNoGPO /*{ENCODED_INT: 125}*/:
                data.enforceInterface(DESCRIPTOR);
                // One int is read and the status returned; the following PICC and flash-card cases
                // take no arguments.
                int _result95 = PiccSelectAppNoGPO(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result95);
                return true;
            case TRANSACTION_PiccDoGPOAfterFlashCard /*{ENCODED_INT: 126}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result96 = PiccDoGPOAfterFlashCard();
                reply.writeNoException();
                reply.writeInt(_result96);
                return true;
            case TRANSACTION_QPbocFlashCardReadPan /*{ENCODED_INT: 127}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result97 = QPbocFlashCardReadPan();
                reply.writeNoException();
                reply.writeInt(_result97);
                return true;
            case TRANSACTION_QPbocFlashCardReadLastRecord /*{ENCODED_INT: 128}*/:
                data.enforceInterface(DESCRIPTOR);
                int _result98 = QPbocFlashCardReadLastRecord();
                reply.writeNoException();
                reply.writeInt(_result98);
                return true;
            case TRANSACTION_EmvGetParamFileSize /*{ENCODED_INT: 129}*/:
                data.enforceInterface(DESCRIPTOR);
                // One int argument and a long result, written with writeLong like the offline
                // amount above.
                long _result99 = EmvGetParamFileSize(data.readInt());
                reply.writeNoException();
                reply.writeLong(_result99);
                return true;
            case TRANSACTION_EmvAddSmCapk /*{ENCODED_INT: 130}*/:
                data.enforceInterface(DESCRIPTOR);
                // Same null-default object reading as the other setters; PosEmvSmCapk is rebuilt
                // only when the marker is non-zero, and an int status is returned.
                PosEmvSmCapk posEmvSmCapk_arg0 = null;
                if (data.readInt() != 0) {
                    posEmvSmCapk_arg0 = (PosEmvSmCapk) PosEmvSmCapk.CREATOR.createFromParcel(data);
                }
                int _result100 = EmvAddSmCapk(posEmvSmCapk_arg0);
                reply.writeNoException();
                reply.writeInt(_result100);
                return true;
            case TRANSACTION_EmvSetQPbocParam /*{ENCODED_INT: 131}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvQPbocParam posEmvQPbocParam_arg0 = null;
                if (data.readInt() != 0) {
                    posEmvQPbocParam_arg0 = (PosEmvQPbocParam) PosEmvQPbocParam.CREATOR.createFromParcel(data);
                }
                // The QPboc parameters go in behind a presence marker, and the next case returns
                // them behind the same marker scheme.
                int _result101 = EmvSetQPbocParam(posEmvQPbocParam_arg0);
                reply.writeNoException();
                reply.writeInt(_result101);
                return true;
            case TRANSACTION_EmvGetQPbocParam /*{ENCODED_INT: 132}*/:
                data.enforceInterface(DESCRIPTOR);
                PosEmvQPbocParam _result102 = EmvGetQPbocParam();
                reply.writeNoException();
                if (_result102 != null) {
                    reply.writeInt(1);
                    _result102.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            case TRANSACTION_EmvDelTermSptApp /*{ENCODED_INT: 133}*/:
                data.enforceInterface(DESCRIPTOR);
                // The application is identified by a byte array followed by an int, read in that
                // order; the status is returned.
                int _result103 = EmvDelTermSptApp(data.createByteArray(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result103);
                return true;
            // Descriptor query: the reply is just the DESCRIPTOR string, with no token check and
            // no exception header, so any caller can learn which interface this binder serves.
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                // Codes not listed above are passed to Binder's own onTransact, which handles its
                // built-in codes and reports the rest as not handled.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
