/*
 * Carries one set of EMV terminal and transaction settings (single-byte flags, amount and code
 * byte arrays, and two int counters) and moves it across an Android Parcel. writeToParcel writes
 * the fields in one fixed sequence. CREATOR.createFromParcel reads them back in that same sequence
 * into a new object, and readFromParcel reads them into an existing object. These three methods
 * share no state; they agree only by order. Adding, removing or reordering a field in one of them
 * without the others shifts every later value.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 * Fields are public and mutable, so callers fill them directly; each is parceled in declaration
 * order except where the three parcel methods say otherwise, and today they all match.
 */
public class PosTermInfo implements Parcelable {
    public byte bLanguage;
    public byte bBatchCapture;
    public byte bShowRandNum;
    public byte POSEntryMode;
    /**
     * Each of the three amount arrays starts at 6 bytes in the no-argument constructor, but
     * nothing here enforces that length.
     */
    public byte[] AmtNet;
    public byte[] AmtAuthBin;
    public byte[] AmtTrans;
    /**
     * These are the only int fields; they are parceled with writeInt/readInt, while every other
     * scalar is a single byte.
     */
    public int BatchTransNum;
    public int TransSeqCount;
    public byte[] AuthorCode;
    public byte[] AuthRespCode;
    public byte bAppSelFlag;

    public byte bCardRefer;
    public byte bForcedOnline;
    public byte bBypassPIN;
    public byte bEquippedPINPAD;
    public byte bEnterAmtSamePAD;
    public byte bHolderConfirm;
    public byte bIssuerRefer;
    public byte bSurportAdvices;
    public byte bSurportTAC;

    public byte bExceptionFile;
    public byte bDefaultTDOL;
    public byte bDefaultDDOL;

    public byte MagFailtoIC;
    public byte bActionRequired;
    public byte bTransType;

    public byte bGetDataPIN;
    public byte bSurportPSESel;
    public byte bLimitCheckAmtAll;

    public byte bTermEcSpt;
    public byte RFU;

    /**
     * Gives a zeroed object: every flag is 0 and every array is allocated but filled with zero
     * bytes, so writeToParcel never meets a null array from this path.
     */
    public PosTermInfo(){
        bLanguage=0;
        bBatchCapture=0;
        bShowRandNum=0;
        POSEntryMode=0;
        AmtNet=new byte[6];
        AmtAuthBin=new byte[6];
        AmtTrans=new byte[6];
        BatchTransNum=0;
        TransSeqCount=0;
        AuthorCode=new byte[6];
        // AuthRespCode is the only array sized 2; the other four arrays are sized 6.
        AuthRespCode=new byte[2];
        bAppSelFlag=0;

        bCardRefer=0;
        bForcedOnline=0;
        bBypassPIN=0;
        bEquippedPINPAD=0;
        bEnterAmtSamePAD=0;
        bHolderConfirm=0;
        bIssuerRefer=0;
        bSurportAdvices=0;
        bSurportTAC=0;

        bExceptionFile=0;
        bDefaultTDOL =0 ;
        bDefaultDDOL=0;

        MagFailtoIC=0;
        bActionRequired=0;
        bTransType=0;

        bGetDataPIN=0;
        bSurportPSESel=0;
        bLimitCheckAmtAll=0;
        bTermEcSpt=0;
        RFU=0;
    }

    /**
     * Parameters are positional, and several are named differently from the fields they fill.
     * bBuPIN sets bBypassPIN, bEquiPAD sets bEquippedPINPAD, bEnterAmPAD sets bEnterAmtSamePAD,
     * bHoldConf sets bHolderConfirm, bIssuRefe sets bIssuerRefer and bSurDeCVM sets
     * bSurportAdvices.
     */
    public PosTermInfo(byte bLanguage, byte bBatchCapture, byte bShowRandNum, byte POSEntryMode,
                       byte[]AmtNet, byte[]AmtAuthBin, byte[]AmtTrans, int BatchTransNum,
                       int TransSeqCount, byte[]AuthorCode, byte[]AuthRespCode, byte bAppSelFlag,
                       byte bCardRefer, byte bForcedOnline, byte bBuPIN, byte bEquiPAD,
                       byte bEnterAmPAD, byte bHoldConf, byte bIssuRefe, byte bSurDeCVM,
                       byte bSurportTAC, byte bExceptionFile, byte bDefaultTDOL, byte bDefaultDDOL,
                       byte MagFailtoIC, byte bActionRequired, byte bTransType,byte bGetDataPIN,byte bSurportPSESel,
                       byte bLimitCheckAmtAll,byte bTermEcSpt,byte RFU
    ) {
        this.bLanguage=bLanguage;
        this.bBatchCapture=bBatchCapture;
        this.bShowRandNum=bShowRandNum;
        this.POSEntryMode=POSEntryMode;
        // The arrays are stored as the given references, not copied, so a caller that later
        // changes its array also changes this object, and null is accepted.
        this.AmtNet=AmtNet;
        this.AmtAuthBin=AmtAuthBin;
        this.AmtTrans=AmtTrans;
        this.BatchTransNum=BatchTransNum;
        this.TransSeqCount=TransSeqCount;
        this.AuthorCode=AuthorCode;
        this.AuthRespCode=AuthRespCode;
        this.bAppSelFlag=bAppSelFlag;

        this.bCardRefer=bCardRefer;
        this.bForcedOnline=bForcedOnline;
        // Order here follows the parameter list, not the names; swapping two adjacent byte
        // arguments at a call site compiles silently.
        this.bBypassPIN=bBuPIN;
        this.bEquippedPINPAD=bEquiPAD;
        this.bEnterAmtSamePAD=bEnterAmPAD;
        this.bHolderConfirm=bHoldConf;
        this.bIssuerRefer=bIssuRefe;
        this.bSurportAdvices=bSurDeCVM;
        this.bSurportTAC=bSurportTAC;

        this.bExceptionFile=bExceptionFile;
        this.bDefaultTDOL = bDefaultTDOL;
        this.bDefaultDDOL=bDefaultDDOL;

        this.MagFailtoIC=MagFailtoIC;
        this.bActionRequired=bActionRequired;
        this.bTransType=bTransType;

        this.bGetDataPIN=bGetDataPIN;
        this.bSurportPSESel=bSurportPSESel;
        this.bLimitCheckAmtAll=bLimitCheckAmtAll;
        this.bTermEcSpt=bTermEcSpt;
        this.RFU=RFU;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by the Parcel machinery to rebuild objects written by writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        // Reads all 32 values into locals in writeToParcel's order, then hands them to the full
        // constructor, so the returned object owns the freshly created arrays.
        public PosTermInfo createFromParcel(Parcel in) {
            byte bLanguage=in.readByte();
            byte bBatchCapture=in.readByte();
            byte bShowRandNum=in.readByte();
            byte POSEntryMode=in.readByte();
            // createByteArray reads the length stored by writeByteArray and allocates exactly that
            // many bytes. A 6-byte AmtNet comes back as 6 bytes, and a null array written as
            // length -1 comes back as null.
            byte []AmtNet= in.createByteArray();
            byte []AmtAuthBin=in.createByteArray();
            byte []AmtTrans=in.createByteArray();
            int BatchTransNum=in.readInt();
            int TransSeqCount=in.readInt();
            byte []AuthorCode= in.createByteArray();
            byte []AuthRespCode= in.createByteArray();
            byte bAppSelFlag=in.readByte();
            byte bCardRefer=in.readByte();
            byte bForcedOnline=in.readByte();
            // The locals keep the constructor's short parameter names; their position in the call
            // below, not their names, decides which field each fills.
            byte bBuPIN=in.readByte();
            byte bEquiPAD=in.readByte();
            byte bEnterAmPAD=in.readByte();
            byte bHoldConf=in.readByte();
            byte bIssuRefe=in.readByte();
            byte bSurDeCVM=in.readByte();
            byte bSurportTAC=in.readByte();

            byte bExceptionFile=in.readByte();
            byte bDefaultTDOL = in.readByte();
            byte bDefaultDDOL=in.readByte();

            byte MagFailtoIC=in.readByte();
            byte bActionRequired=in.readByte();
            byte bTransType=in.readByte();
            byte bGetDataPIN=in.readByte();
            byte bSurportPSESel=in.readByte();
            byte bLimitCheckAmtAll=in.readByte();
            byte bTermEcSpt=in.readByte();
            byte RFU=in.readByte();

            // Argument order must match the constructor's parameter order exactly, since all but
            // the int and array slots are byte and cannot be caught by type checking.
            return new PosTermInfo(
                    bLanguage,bBatchCapture,bShowRandNum,POSEntryMode,
                    AmtNet,AmtAuthBin,AmtTrans,BatchTransNum,
                    TransSeqCount,AuthorCode,AuthRespCode,bAppSelFlag,
                    bCardRefer,bForcedOnline,bBuPIN,bEquiPAD,

                    bEnterAmPAD,bHoldConf,bIssuRefe,bSurDeCVM,
                    bSurportTAC,bExceptionFile,bDefaultTDOL,bDefaultDDOL,
                    MagFailtoIC,bActionRequired,bTransType,bGetDataPIN,bSurportPSESel,
                    bLimitCheckAmtAll,bTermEcSpt,RFU
            );
        }

        // Used by Parcel when reading a typed array of these objects; slots start as null.
        public PosTermInfo[] newArray(int size) {
            return new PosTermInfo[size];
        }
    };

    /**
     * Overwrites this object in place with the same read order as createFromParcel. The array
     * fields are replaced by new arrays, so references a caller held to the old arrays no longer
     * reflect this object.
     */
    public void readFromParcel(Parcel in) {
        bLanguage=in.readByte();
        bBatchCapture=in.readByte();
        bShowRandNum=in.readByte();
        POSEntryMode=in.readByte();
        // Each createByteArray takes its length from the parcel. An AmtNet read here can differ in
        // size from the 6 bytes the default constructor allocates.
        AmtNet= in.createByteArray();
        AmtAuthBin=in.createByteArray();
        AmtTrans=in.createByteArray();
        BatchTransNum=in.readInt();
        TransSeqCount=in.readInt();
        AuthorCode= in.createByteArray();
        AuthRespCode= in.createByteArray();
        bAppSelFlag=in.readByte();
        bCardRefer=in.readByte();
        bForcedOnline=in.readByte();
        bBypassPIN=in.readByte();
        bEquippedPINPAD=in.readByte();
        bEnterAmtSamePAD=in.readByte();
        bHolderConfirm=in.readByte();
        bIssuerRefer=in.readByte();
        bSurportAdvices=in.readByte();
        bSurportTAC=in.readByte();

        bExceptionFile=in.readByte();
        bDefaultTDOL =in.readByte();
        bDefaultDDOL=in.readByte();

        MagFailtoIC=in.readByte();
        bActionRequired=in.readByte();
        bTransType=in.readByte();
        bGetDataPIN=in.readByte();
        bSurportPSESel=in.readByte();
        bLimitCheckAmtAll=in.readByte();
        bTermEcSpt=in.readByte();
        RFU=in.readByte();
    }

    /**
     * Builds one line with a name= value entry per field; scalar bytes print as signed decimals,
     * so 0xFF appears as -1.
     */
    public String toString() {
        String outStr="PosTermInfo:";
        outStr+="bLanguage= "+bLanguage+", ";
        outStr+="bBatchCapture= "+bBatchCapture+", ";
        outStr+="bShowRandNum= "+bShowRandNum+", ";
        outStr+="POSEntryMode= "+POSEntryMode+", ";

        // Array fields go through PosUtils.bytesToHexString rather than default array printing,
        // which would only show a type and hash.
        outStr+="AmtNet= "+PosUtils.bytesToHexString(AmtNet)+", ";
        outStr+="AmtAuthBin= "+PosUtils.bytesToHexString(AmtAuthBin)+", ";
        outStr+="AmtTrans= "+PosUtils.bytesToHexString(AmtTrans)+", ";
        outStr+="BatchTransNum= "+BatchTransNum+", ";

        outStr+="TransSeqCount= "+TransSeqCount+", ";
        // AuthorCode and AuthRespCode are appended without the trailing separator used by the
        // other entries.
        outStr+="AuthorCode= "+PosUtils.bytesToHexString(AuthorCode);
        outStr+="AuthRespCode= "+PosUtils.bytesToHexString(AuthRespCode);
        outStr+="bAppSelFlag= "+bAppSelFlag+", ";

        outStr+="bCardRefer= "+bCardRefer+", ";
        outStr+="bForcedOnline= "+bForcedOnline+", ";
        outStr+="bBypassPIN= "+bBypassPIN+", ";
        outStr+="bEquippedPINPAD= "+bEquippedPINPAD+", ";

        outStr+="bEnterAmtSamePAD= "+bEnterAmtSamePAD+", ";
        outStr+="bHolderConfirm= "+bHolderConfirm+", ";
        outStr+="bIssuerRefer= "+bIssuerRefer+", ";
        outStr+="bSurportAdvices= "+bSurportAdvices+", ";

        outStr+="bSurportTAC= "+bSurportTAC+", ";
        outStr+="bExceptionFile= "+bExceptionFile+", ";
        outStr+="bDefaultTDOL= "+bDefaultTDOL+", ";
        outStr+="bDefaultDDOL= "+bDefaultDDOL+", ";

        outStr+="MagFailtoIC= "+MagFailtoIC+", ";
        outStr+="bActionRequired= "+bActionRequired+", ";
        outStr+="bTransType= "+bTransType+", ";
        outStr+="bGetDataPIN= "+bGetDataPIN+", ";

        outStr+="bSurportPSESel= "+bSurportPSESel+", ";
        outStr+="bLimitCheckAmtAll= "+bLimitCheckAmtAll+", ";
        outStr+="bTermEcSpt= "+bTermEcSpt+", ";
        outStr+="RFU= "+RFU;

        return outStr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(bLanguage);
        dest.writeByte(bBatchCapture);
        dest.writeByte(bShowRandNum);
        dest.writeByte(POSEntryMode);
        // writeByteArray stores the array length before its contents, which is what lets the
        // readers recreate arrays of any size, including null.
        dest.writeByteArray(AmtNet);
        dest.writeByteArray(AmtAuthBin);
        dest.writeByteArray(AmtTrans);
        // BatchTransNum and TransSeqCount go out as full ints, so values beyond the byte range
        // survive the round trip.
        dest.writeInt(BatchTransNum);
        dest.writeInt(TransSeqCount);
        dest.writeByteArray(AuthorCode);
        dest.writeByteArray(AuthRespCode);
        dest.writeByte(bAppSelFlag);
        dest.writeByte(bCardRefer);
        dest.writeByte(bForcedOnline);
        dest.writeByte(bBypassPIN);
        dest.writeByte(bEquippedPINPAD);
        dest.writeByte(bEnterAmtSamePAD);
        dest.writeByte(bHolderConfirm);
        dest.writeByte(bIssuerRefer);
        dest.writeByte(bSurportAdvices);
        dest.writeByte(bSurportTAC);
        dest.writeByte(bExceptionFile);
        dest.writeByte(bDefaultTDOL);
        dest.writeByte(bDefaultDDOL);
        dest.writeByte(MagFailtoIC);
        dest.writeByte(bActionRequired);
        dest.writeByte(bTransType);
        dest.writeByte(bGetDataPIN);
        dest.writeByte(bSurportPSESel);
        dest.writeByte(bLimitCheckAmtAll);
        dest.writeByte(bTermEcSpt);
        // RFU is written last; any new field added after it must also be read after RFU in both
        // readers.
        dest.writeByte(RFU);
    }
}
