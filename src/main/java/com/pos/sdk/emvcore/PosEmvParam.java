/*
 * Carries terminal-wide EMV settings as public fields that can be passed in a Parcel: merchant
 * identity, terminal identity and type, capability bytes, country and currency codes with their
 * exponents, and a reference conversion factor. writeToParcel flattens them in a fixed sequence.
 * CREATOR reads that sequence back into a new object, and readFromParcel reads it into an existing
 * one. toString gives a hex dump for logging.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

public class PosEmvParam implements Parcelable {

    public byte []MerchName; //商户名称
    public byte []MerchCateCode;//商户分类码
    public byte []MerchId; //商户标识
    public byte []TermId;//终端标识
    public byte TerminalType;//终端类型
    public byte []Capability;//终端能力
    public byte []ExCapability;//终端扩展能力
    //终端交易货币指数
    public byte TransCurrExp;
    //终端参考货币指数
    public byte ReferCurrExp;
    public byte []ReferCurrCode;//终端参考货币代码
    public byte []CountryCode;//终端国家代码
    public byte []TransCurrCode;//终端交易货币代码
    public long ReferCurrCon;//终端交易参考货币代码比例因子


    /**
     * Allocates zero-filled arrays at fixed sizes, such as MerchName at 256 bytes, MerchId at 15
     * and TermId at 8, and sets every scalar to 0.
     */
    public PosEmvParam() {
        // MerchName holds raw bytes, not a String, so no character encoding is applied anywhere in
        // this class.
        MerchName = new byte[256];
        MerchCateCode = new byte[2];
        MerchId = new byte[15];
        TermId = new byte[8];
        TerminalType = 0;//终端类型
        Capability = new byte[3];//终端能力
        ExCapability = new byte[5];//终端扩展能力
        //终端交易货币指数
        TransCurrExp = 0;
        //终端参考货币指数
        ReferCurrExp = 0;
        ReferCurrCode = new byte[2];//终端参考货币代码
        CountryCode = new byte[2];//终端国家代码
        TransCurrCode = new byte[2];//终端交易货币代码
        ReferCurrCon = 0;//终端交易参考货币代码比例因子
    }
    /**
     * Stores every argument as given. Arrays are kept by reference, not copied, and nothing checks
     * their lengths against the default sizes.
     */
    public PosEmvParam( byte [] merchName,byte [] merchCateCode,byte []merchId, byte [] termId, byte terminalType,
                           byte [] capability, byte [] excapablity, byte transCurrExp, byte referCurrExp, byte [] referCurCode,
                           byte []countryCode, byte [] transCurrCode, long referCurCon) {
        MerchName = merchName; //商户名称
        MerchCateCode = merchCateCode;//商户分类码
        MerchId = merchId; //商户标识
        TermId = termId;//终端标识

        TerminalType = terminalType;//终端类型
        Capability = capability;//终端能力
        ExCapability = excapablity;//终端扩展能力
        //终端交易货币指数
        TransCurrExp = transCurrExp;
        //终端参考货币指数
        ReferCurrExp = referCurrExp;
        ReferCurrCode = referCurCode;//终端参考货币代码
        CountryCode =  countryCode;//终端国家代码
        TransCurrCode = transCurrCode;//终端交易货币代码
        ReferCurrCon = referCurCon;//终端交易参考货币代码比例因子
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills this instance in the writeToParcel sequence. Array sizes become whatever the sender
     * wrote, so a 20-byte MerchName stays 20 bytes here.
     */
    public void readFromParcel(Parcel _in) {
        MerchName= _in.createByteArray();//商户名称
        MerchCateCode= _in.createByteArray();//商户分类码
        MerchId= _in.createByteArray(); //商户标识
        TermId= _in.createByteArray();//终端标识

        TerminalType = _in.readByte();//终端类型
        Capability = _in.createByteArray();//终端能力
        ExCapability = _in.createByteArray();//终端扩展能力
        //终端交易货币指数
        TransCurrExp = _in.readByte();
        //终端参考货币指数
        ReferCurrExp = _in.readByte();
        ReferCurrCode = _in.createByteArray();//终端参考货币代码
        CountryCode = _in.createByteArray();//终端国家代码
        TransCurrCode = _in.createByteArray();//终端交易货币代码
        // This must stay readLong to match writeLong, since an int read would take only half of
        // the eight bytes written.
        ReferCurrCon = _in.readLong();//终端交易参考货币代码比例因子
    }

    /**
     * Renders each field in sequence. Arrays, including MerchName, appear as hex through
     * PosUtils.bytesToHexString, and scalars appear as signed decimals.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        String strTmp;
        buf.append("PosEmvParam:");
        strTmp = "MerchName= " + PosUtils.bytesToHexString(MerchName) + ", ";
        buf.append(strTmp);
        strTmp = "MerchCateCode= " + PosUtils.bytesToHexString(MerchCateCode) + ", ";
        buf.append(strTmp);
        strTmp = "MerchId= " + PosUtils.bytesToHexString(MerchId) + ", ";
        buf.append(strTmp);
        strTmp = "TermId= "+ PosUtils.bytesToHexString(TermId) + ", ";
        buf.append(strTmp);
        strTmp = "TerminalType= "+ TerminalType + ", ";
        buf.append(strTmp);
        strTmp = "Capability= "+ PosUtils.bytesToHexString(Capability);
        buf.append(strTmp);
        strTmp = "ExCapability= "+ PosUtils.bytesToHexString(ExCapability);
        buf.append(strTmp);
        strTmp = "TransCurrExp= "+ TransCurrExp + ", ";
        buf.append(strTmp);
        strTmp = "ReferCurrExp= "+ ReferCurrExp + ", ";
        buf.append(strTmp);
        strTmp = "ReferCurrCode= " + PosUtils.bytesToHexString(ReferCurrCode);
        buf.append(strTmp);
        strTmp = "CountryCode= " + PosUtils.bytesToHexString(CountryCode);
        buf.append(strTmp);
        strTmp = "TransCurrCode= " + PosUtils.bytesToHexString(TransCurrCode);
        buf.append(strTmp);
        strTmp = "ReferCurrCon= " + ReferCurrCon;
        buf.append(strTmp);

        return buf.toString();
    }

    /**
     * Writes the fixed wire sequence. Any change here needs the same change in readFromParcel and
     * createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(MerchName); //商户名称
        dest.writeByteArray(MerchCateCode);//商户分类码
        dest.writeByteArray(MerchId); //商户标识
        dest.writeByteArray(TermId);//终端标识
        dest.writeByte(TerminalType);//终端类型
        dest.writeByteArray(Capability);//终端能力
        dest.writeByteArray(ExCapability);//终端扩展能力
        // The two exponents go as single bytes between the capability arrays and the code arrays,
        // and their position must match the reads.
        dest.writeByte(TransCurrExp);
        dest.writeByte(ReferCurrExp);
        dest.writeByteArray(ReferCurrCode);//终端参考货币代码
        dest.writeByteArray(CountryCode);//终端国家代码
        dest.writeByteArray(TransCurrCode);//终端交易货币代码
        dest.writeLong(ReferCurrCon); //终端交易参考货币代码比例因子
    }
    /**
     * Reads every field into locals in wire sequence and passes them to the full constructor,
     * whose parameter order matches that sequence.
     */
    public static final Creator CREATOR = new Creator() {
        public PosEmvParam createFromParcel(Parcel in) {
            byte[] merchName = in.createByteArray(); //商户名称
            byte[] merchCateCode = in.createByteArray();//商户分类码
            byte[] merchId = in.createByteArray(); //商户标识
            byte[] termId = in.createByteArray();//终端标识
            byte terminalType = in.readByte();//终端类型
            byte[] capability = in.createByteArray();//终端能力
            byte[] excapablity = in.createByteArray();//终端扩展能力
            byte transCurrExp = in.readByte();
            byte referCurrExp = in.readByte();
            byte[] referCurCode = in.createByteArray();//终端参考货币代码
            byte[]countryCode = in.createByteArray();//终端国家代码
            byte[] transCurrCode = in.createByteArray();//终端交易货币代码
            long referCurCon = in.readLong();//终端交易参考货币代码比例因子
            // Neighbouring arguments share types, so a swapped pair, such as two of the three code
            // arrays, compiles but puts values in the wrong fields.
            return new PosEmvParam(merchName, merchCateCode, merchId, termId, terminalType,capability, excapablity, transCurrExp, referCurrExp, referCurCode,
                    countryCode, transCurrCode,referCurCon);
        }

        // Returns a null-filled array of the given size.
        public PosEmvParam[] newArray(int size) {
            return new PosEmvParam[size];
        }
    };

}
