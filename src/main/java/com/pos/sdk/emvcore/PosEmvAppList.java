/*
 * Holds one EMV application's terminal-side settings as public fields that can be passed in a
 * Parcel: identifier, priority, floor-limit and random-selection figures, terminal action codes,
 * DOLs, electronic-cash values and contactless limits. writeToParcel flattens the fields. CREATOR
 * rebuilds them into a new object, and readFromParcel rebuilds them into an existing one. All
 * three walk the fields in one fixed sequence with matching types: byte arrays with a length
 * prefix, and bytes and ints as single values. toString renders the same fields for logging.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 * 应用表结构体，可序列化。
 * 包含应用名称和应用标识、终端行为代码以及风险管理数据等。
 */
public class PosEmvAppList implements Parcelable{
    /**
     * 应用名称
     */
    public byte[] AppName;
    /**
     * 应用标识
     */
    public byte[] AID;
    /**
     * AidLen is kept apart from the AID array, and nothing here compares it with AID.length, so
     * the caller must set the two together.
     */
    public byte AidLen;
    public byte SelFlag;
    /** 终端应用优先级 */
    public byte Priority;
    /**
     * 目标百分比
     */
    public byte TargetPer;
    /**
     * 最大目标百分比
     */
    public byte MaxTargetPer;
    /**
     * 最低限额检查标志
     */
    public byte FloorLimitCheck;
    /**
     * 随机交易选择标志
     */
    public byte RandTransSel;
    /**
     * 频度检查标志
     */
    public byte VelocityCheck;

    /**
     * 最低限额
     */
    public int FloorLimit;
    /**
     * 阈值
     */
    public int Threshold;
    /**
     * 拒绝行为代码
     */
    public byte[] TACDenial;
    /**
     * 联机行为代码
     */
    public byte[] TACOnline;
    /**
     * 默认行为代码
     */
    public byte[] TACDefault;
    /**
     * 收单行标识符
     */
    public byte[] AcquierId;
    /**
     * DDOL数据对象列表
     */
    public byte[] dDOL;
    /**
     * TDOL数据对象列表
     */
    public byte[] tDOL;
    /**
     * 应用版本号
     */
    public byte[] Version;
    /**
     * 风险管理数据
     */
    public byte[] RiskManData;
    /**
     * 联机PIN支持标识
     */
    public byte OnlinePinSpt;
    /**
     * 电子现金交易指示标志
     */
    public byte  ucECTSIFlg;
    /**
     * 电子现金交易指示值
     */
    public byte  ucECTSIVal;
    /**
     * 电子现金终端交易限额标志
     */
    public byte  ucECTTLFlg;
    /**
     * 电子现金终端交易限额值
     */
    public int ulECTTLVal;
    /**
     * 非接交易限额是否存在
     */
    public byte IfContactlessTransMoneyLimitExist;
    /**
     * Three limits each follow an If...Exist byte, and the class stores limit and flag without
     * checking one against the other. As ints, the limits hold at most 2147483647.
     */
    public int ContactlessTransMoneyLimit;
    public byte IfTermDoCvmMoneyLimitExist;
    public int TermDoCvmMoneyLimit;
    public byte IfContactlessOfflineTransMoneyLimitExist;
    public int ContactlessOfflineTransMoneyLimit;
    /**
     * Unlike the three limits before it, this limit has no companion flag byte.
     */
    public int TermLeastTransLimit;

    /**
     * Gives the default object non-null, zero-filled buffers of fixed sizes and sets every scalar
     * to 0.
     */
    public PosEmvAppList() {
        // writeByteArray sends the whole array, so these sizes survive a Parcel round trip.
        // AppName stays 33 bytes and AID stays 17 bytes even when most bytes are unused.
        AppName = new byte[33];
        AID = new byte[17];
        AidLen = 0;
        SelFlag = 0;
        Priority = 0;
        TargetPer = 0;
        MaxTargetPer = 0;
        FloorLimitCheck = 0;
        RandTransSel = 0;
        VelocityCheck = 0;
        FloorLimit = 0;
        Threshold = 0;
        // The three terminal action codes and AcquierId each start as 6-byte zero buffers.
        TACDenial = new byte[6];
        TACOnline = new byte[6];
        TACDefault = new byte[6];
        AcquierId = new byte[6];
        // Each DOL buffer is 256 bytes, so a default instance always sends two 256-byte arrays
        // through the Parcel, even when they hold nothing.
        dDOL = new byte[256];
        tDOL = new byte[256];
        Version = new byte[3];
        RiskManData = new byte[10];
        OnlinePinSpt = 0;
        ucECTSIFlg = 0;
        ucECTSIVal = 0;
        ucECTTLFlg = 0;
        ulECTTLVal = 0;
        IfContactlessTransMoneyLimitExist = 0;
        ContactlessTransMoneyLimit = 0;
        IfTermDoCvmMoneyLimitExist = 0;
        TermDoCvmMoneyLimit = 0;
        IfContactlessOfflineTransMoneyLimitExist = 0;
        ContactlessOfflineTransMoneyLimit = 0;
        TermLeastTransLimit = 0;
    }
    /**
     * Assigns each argument to its field as given. Arrays are stored by reference, so later
     * changes to the caller's array show up in this object, and a null array stays null.
     */
    public PosEmvAppList(byte[] appName, byte[] aid, byte aidLen, byte selFlg, byte priority, byte targetPer,
                           byte maxTargetPer, byte floorLimitCheck, byte randTransSel, byte velocityCheck, int floorLimit,
                           int thresHold, byte[] tacDenial, byte[] tacOnline, byte[] tacDefault, byte[] acq, byte[] ddol,
                           byte[] tdol, byte[] version, byte[] riskManData, byte onlinePinSpt, byte ectSiFlg,
                           byte ectSiVal, byte ectTlflg, int ectTlval, byte ifcontactlessOfflineLimitExist,
                           int contactlessTransMoneyLimit, byte ifTermDoCvmMoneyLimitExist,
                           int termDoCvmMoneyLimit, byte ifContactlessOfflineTransMoneyLimitExist,
                           int contactlessOfflineTransMoneyLimit, int termLeastTransLimit) {
        // Argument position, not name, decides the field. For example,
        // ifcontactlessOfflineLimitExist feeds IfContactlessTransMoneyLimitExist, while
        // IfContactlessOfflineTransMoneyLimitExist comes from
        // ifContactlessOfflineTransMoneyLimitExist.
        AppName = appName;
        AID = aid;
        AidLen = aidLen;
        SelFlag = selFlg;
        Priority = priority;
        TargetPer = targetPer;
        MaxTargetPer = maxTargetPer;
        FloorLimitCheck = floorLimitCheck;
        RandTransSel = randTransSel;
        VelocityCheck = velocityCheck;
        FloorLimit = floorLimit;
        Threshold = thresHold;
        TACDenial = tacDenial;
        TACOnline = tacOnline;
        TACDefault = tacDefault;
        AcquierId = acq;
        dDOL = ddol;
        tDOL = tdol;
        Version = version;
        RiskManData = riskManData;
        OnlinePinSpt = onlinePinSpt;
        ucECTSIFlg = ectSiFlg;
        ucECTSIVal = ectSiVal;
        ucECTTLFlg = ectTlflg;
        ulECTTLVal = ectTlval;
        IfContactlessTransMoneyLimitExist = ifcontactlessOfflineLimitExist;
        ContactlessTransMoneyLimit = contactlessTransMoneyLimit;
        IfTermDoCvmMoneyLimitExist = ifTermDoCvmMoneyLimitExist;
        TermDoCvmMoneyLimit = termDoCvmMoneyLimit;
        IfContactlessOfflineTransMoneyLimitExist = ifContactlessOfflineTransMoneyLimitExist;
        ContactlessOfflineTransMoneyLimit = contactlessOfflineTransMoneyLimit;
        TermLeastTransLimit = termLeastTransLimit;
    }
    /**
     * Returns 0 because no field is a file descriptor that needs special marshalling.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every field of this existing instance in the sequence writeToParcel used. A
     * different sequence would shift every later read and fill fields with unrelated bytes. The
     * arrays read replace the default buffers, so their sizes are whatever the sender had.
     */
    public void readFromParcel(Parcel _in) {
        // createByteArray reads the length prefix and returns a new array of that size, or null
        // when the writer sent a null array.
        AppName = _in.createByteArray();
        AID = _in.createByteArray();
        AidLen = _in.readByte();
        SelFlag = _in.readByte();
        Priority = _in.readByte();
        TargetPer = _in.readByte();
        MaxTargetPer = _in.readByte();
        FloorLimitCheck = _in.readByte();
        RandTransSel = _in.readByte();
        VelocityCheck = _in.readByte();
        FloorLimit = _in.readInt();
        Threshold = _in.readInt();
        TACDenial = _in.createByteArray();
        TACOnline = _in.createByteArray();
        TACDefault = _in.createByteArray();
        AcquierId = _in.createByteArray();
        dDOL = _in.createByteArray();
        tDOL = _in.createByteArray();
        Version = _in.createByteArray();
        RiskManData = _in.createByteArray();
        OnlinePinSpt = _in.readByte();
        ucECTSIFlg = _in.readByte();
        ucECTSIVal = _in.readByte();
        ucECTTLFlg = _in.readByte();
        ulECTTLVal = _in.readInt();
        IfContactlessTransMoneyLimitExist = _in.readByte();
        ContactlessTransMoneyLimit = _in.readInt();
        IfTermDoCvmMoneyLimitExist = _in.readByte();
        TermDoCvmMoneyLimit = _in.readInt();
        IfContactlessOfflineTransMoneyLimitExist = _in.readByte();
        ContactlessOfflineTransMoneyLimit = _in.readInt();
        TermLeastTransLimit = _in.readInt();
    }

    /**
     * Builds a one-line summary for logs. Arrays go through PosUtils.bytesToHexString, and scalars
     * print as Java decimals, in field sequence. Each entry is followed by ", " except the last.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String strTmp;
        buf.append("PosEmvAppList:");
        strTmp = "AppName= " + PosUtils.bytesToHexString(AppName) + ", ";
        buf.append(strTmp);
        strTmp = "AID= " + PosUtils.bytesToHexString(AID) + ", ";
        buf.append(strTmp);
        // Byte fields print as signed values, so a stored 0x80 appears as -128 and 0xFF as -1.
        strTmp = "AidLen= " + AidLen + ", ";
        buf.append(strTmp);
        strTmp = "SelFlag= " + SelFlag + ", ";
        buf.append(strTmp);
        strTmp = "Priority= " + Priority + ", ";
        buf.append(strTmp);
        strTmp = "TargetPer= "+ TargetPer + ", ";
        buf.append(strTmp);
        strTmp = "MaxTargetPer= "+ MaxTargetPer + ", ";
        buf.append(strTmp);
        strTmp = "FloorLimitCheck= "+ FloorLimitCheck + ", ";
        buf.append(strTmp);
        strTmp = "RandTransSel= "+ RandTransSel + ", ";
        buf.append(strTmp);
        strTmp = "VelocityCheck= "+ VelocityCheck+ ", ";
        buf.append(strTmp);
        strTmp = "FloorLimit= "+ FloorLimit + ", ";
        buf.append(strTmp);
        strTmp = "Threshold= "+ Threshold + ", ";
        buf.append(strTmp);
        strTmp = "TACDenial= "+ PosUtils.bytesToHexString(TACDenial) + ", ";
        buf.append(strTmp);
        strTmp = "TACOnline= "+ PosUtils.bytesToHexString(TACOnline) + ", ";
        buf.append(strTmp);
        strTmp = "TACDefault= "+ PosUtils.bytesToHexString(TACDefault) + ", ";
        buf.append(strTmp);
        strTmp = "AcquierId= "+ PosUtils.bytesToHexString(AcquierId) + ", ";
        buf.append(strTmp);
        strTmp = "dDOL= "+ PosUtils.bytesToHexString(dDOL) + ", ";
        buf.append(strTmp);
        strTmp = "tDOL= "+ PosUtils.bytesToHexString(tDOL) + ", ";
        buf.append(strTmp);
        strTmp = "Version= "+ PosUtils.bytesToHexString(Version) + ", ";
        buf.append(strTmp);
        strTmp = "RiskManData= "+ PosUtils.bytesToHexString(RiskManData) + ", ";
        buf.append(strTmp);
        strTmp = "OnlinePinSpt= "+ OnlinePinSpt + ", ";
        buf.append(strTmp);
        strTmp = "ucECTSIFlg= "+ ucECTSIFlg + ", ";
        buf.append(strTmp);
        strTmp = "ucECTSIVal= "+ ucECTSIVal + ", ";
        buf.append(strTmp);
        strTmp = "ucECTTLFlg= "+ ucECTTLFlg + ", ";
        buf.append(strTmp);
        strTmp = "ulECTTLVal= "+ ulECTTLVal + ", ";
        buf.append(strTmp);
        strTmp = "IfContactlessTransMoneyLimitExist= "+ IfContactlessTransMoneyLimitExist+ ", ";
        buf.append(strTmp);
        strTmp = "ContactlessTransMoneyLimit= "+ ContactlessTransMoneyLimit + ", ";
        buf.append(strTmp);
        strTmp = "IfTermDoCvmMoneyLimitExist= "+ IfTermDoCvmMoneyLimitExist + ", ";
        buf.append(strTmp);
        strTmp = "TermDoCvmMoneyLimit= "+ TermDoCvmMoneyLimit + ", ";
        buf.append(strTmp);
        strTmp = "IfContactlessOfflineTransMoneyLimitExist= "+ IfContactlessOfflineTransMoneyLimitExist + ", ";
        buf.append(strTmp);
        strTmp = "ContactlessOfflineTransMoneyLimit= "+ ContactlessOfflineTransMoneyLimit+ ", ";
        buf.append(strTmp);
        // This is the last entry, so it has no trailing separator.
        strTmp = "TermLeastTransLimit= "+ TermLeastTransLimit;
        buf.append(strTmp);

        return buf.toString();
    }

    /**
     * Defines the wire layout: arrays through writeByteArray, which keeps each array's full
     * length, bytes through writeByte and ints through writeInt. Adding, removing or reordering a
     * field here needs the same change in readFromParcel and createFromParcel, or the receiver
     * misreads everything after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(AppName);
        dest.writeByteArray(AID);
        dest.writeByte(AidLen);
        dest.writeByte(SelFlag);
        dest.writeByte(Priority);
        dest.writeByte(TargetPer);
        dest.writeByte(MaxTargetPer);
        dest.writeByte(FloorLimitCheck);
        dest.writeByte(RandTransSel);
        dest.writeByte(VelocityCheck);
        // Here the writes switch from byte to int. A reader that used readByte at this point would
        // misalign every later field.
        dest.writeInt(FloorLimit);
        dest.writeInt(Threshold);
        dest.writeByteArray(TACDenial);
        dest.writeByteArray(TACOnline);
        dest.writeByteArray(TACDefault);
        dest.writeByteArray(AcquierId);
        dest.writeByteArray(dDOL);
        dest.writeByteArray(tDOL);
        dest.writeByteArray(Version);
        dest.writeByteArray(RiskManData);
        dest.writeByte(OnlinePinSpt);
        dest.writeByte(ucECTSIFlg);
        dest.writeByte(ucECTSIVal);
        dest.writeByte(ucECTTLFlg);
        dest.writeInt(ulECTTLVal);
        dest.writeByte(IfContactlessTransMoneyLimitExist);
        dest.writeInt(ContactlessTransMoneyLimit);
        dest.writeByte(IfTermDoCvmMoneyLimitExist);
        dest.writeInt(TermDoCvmMoneyLimit);
        dest.writeByte(IfContactlessOfflineTransMoneyLimitExist);
        dest.writeInt(ContactlessOfflineTransMoneyLimit);
        dest.writeInt(TermLeastTransLimit);
    }
    /**
     * Builds a new instance by reading every field into locals in the writeToParcel sequence, then
     * passing them to the full constructor. The locals must line up with the constructor's
     * parameter positions, and these positions do not follow the field names in every case.
     */
    public static final Creator CREATOR = new Creator() {
        public PosEmvAppList createFromParcel(Parcel in) {
            byte[] appName = in.createByteArray();
            byte[] aid = in.createByteArray();
            byte aidLen = in.readByte();
            byte selFlg = in.readByte();
            byte priority = in.readByte();
            byte targetPer = in.readByte();
            byte maxTargetPer = in.readByte();
            byte floorLimitCheck = in.readByte();
            byte randTransSel = in.readByte();
            byte velocityCheck = in.readByte();
            int floorLimit = in.readInt();
            int thresHold = in.readInt();
            byte[] tacDenial = in.createByteArray();
            byte[] tacOnline = in.createByteArray();
            byte[] tacDefault = in.createByteArray();
            byte[] acq = in.createByteArray();
            byte[] ddol = in.createByteArray();
            byte[] tdol = in.createByteArray();
            byte[] version = in.createByteArray();
            byte[] riskManData = in.createByteArray();
            byte onlinePinSpt = in.readByte();
            byte ectSiFlg = in.readByte();
            byte ectSiVal = in.readByte();
            byte ectTlflg = in.readByte();
            int ectTlval = in.readInt();
            byte ifcontactlessOfflineLimitExist = in.readByte();
            int contactlessTransMoneyLimit = in.readInt();
            byte ifTermDoCvmMoneyLimitExist = in.readByte();
            int termDoCvmMoneyLimit = in.readInt();
            byte ifContactlessOfflineTransMoneyLimitExist = in.readByte();
            int contactlessOfflineTransMoneyLimit = in.readInt();
            int termLeastTransLimit = in.readInt();

            // Several neighbouring parameters share a type, so swapping two of them would still
            // compile while putting values into the wrong fields.
            return new PosEmvAppList (appName, aid, aidLen, selFlg, priority, targetPer,
                    maxTargetPer, floorLimitCheck, randTransSel, velocityCheck,floorLimit,
                    thresHold, tacDenial, tacOnline, tacDefault, acq, ddol, tdol, version,
                    riskManData, onlinePinSpt, ectSiFlg, ectSiVal, ectTlflg, ectTlval,
                    ifcontactlessOfflineLimitExist, contactlessTransMoneyLimit, ifTermDoCvmMoneyLimitExist,
                    termDoCvmMoneyLimit, ifContactlessOfflineTransMoneyLimitExist, contactlessOfflineTransMoneyLimit,
                    termLeastTransLimit);
        }

        // Returns an array of nulls of the given size, used when reading arrays of this type.
        public PosEmvAppList[] newArray(int size) {
            return new PosEmvAppList[size];
        }
    };
}
