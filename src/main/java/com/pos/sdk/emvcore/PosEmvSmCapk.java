package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 *  SM 算法 CA 公钥
 */
public class PosEmvSmCapk implements Parcelable{
    /**
     * RID
     */
    public byte[] RID = new byte[5];
    /**
     * 公钥索引
     */
    public byte KeyID;
    /**
     * hash因子
     */
    public byte HashInd;
    /**
     * 算法标识
     */
    public byte ArithInd;
    /**
     * 证书有效期
     */
    public byte[] ExpDate=new byte[3];
    /**
     * 密钥的公共部分 （Px,Py）
     */
    public byte[] Px=new byte[32];

    /**
     * Py shares the 32-byte default of Px. Both are replaced by reference in the constructor and
     * take whatever length arrives in readFromParcel.
     */
    public byte[] Py=new byte[32];
    /**
     *指数长度
     */
    public int ExponentLen;
    /**
     * 密钥指数
     */
    public byte[] Exponent=new byte[3];
    /**
     *验证值
     */
    public byte[] checkSum=new byte[32];

    /**
     * Constructs a PosEmvSmCapk with default values.
     */
    public PosEmvSmCapk() {
    }

    /**
     * Constructs a PosEmvSmCapk with the given values.
     *
     * @param RID             RID
     * @param KeyID           公钥索引
     * @param HashInd         hash因子
     * @param ArithInd        算法标识
     * @param ExpDate         证书有效期
     * @param Px              密钥的公共部分 Px
     * @param Py              密钥的公共部分 Py
     * @param ExponentLen     指数长度
     * @param Exponent        密钥指数
     * @param SumCheck        验证值

     */
    public PosEmvSmCapk(byte[] RID, byte KeyID, byte HashInd, byte ArithInd,
                        byte[] ExpDate, byte[] Px,byte[] Py,
                        int ExponentLen, byte[] Exponent,byte[] SumCheck
                     ) {
        this.RID=RID;
        this.KeyID = KeyID;
        this.HashInd=HashInd;
        this.ArithInd=ArithInd;
        this.ExpDate=ExpDate;
        this.Px=Px;
        this.Py=Py;
        // ExponentLen is kept apart from Exponent and never compared with Exponent.length. Both
        // are written and read as given.
        this.ExponentLen=ExponentLen;
        this.Exponent=Exponent;
        // The SumCheck argument is stored in checkSum.
        this.checkSum=SumCheck;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten fields in fixed order, and readFromParcel must read the same sequence. Three single
        // bytes sit between RID and ExpDate, so dropping one on either side misaligns every array
        // after it.
        dest.writeByteArray(RID);
        dest.writeByte(KeyID);
        dest.writeByte(HashInd);
        dest.writeByte(ArithInd);
        dest.writeByteArray(ExpDate);
        dest.writeByteArray(Px);
        dest.writeByteArray(Py);
        // ExponentLen travels as a 4-byte int, unlike the byte fields around it.
        dest.writeInt(ExponentLen);
        dest.writeByteArray(Exponent);
        dest.writeByteArray(checkSum);
    }

    /**
     * Read from parcel the PosEmvSmCapk
     *
     * @param src the parcel
     */
    public void readFromParcel(Parcel src) {
        RID = src.createByteArray();
        KeyID = src.readByte();
        HashInd = src.readByte();
        ArithInd = src.readByte();
        ExpDate = src.createByteArray();
        Px = src.createByteArray();
        Py = src.createByteArray();
        ExponentLen = src.readInt();
        Exponent = src.createByteArray();
        checkSum = src.createByteArray();
    }

    public static final Creator CREATOR = new PosEmvSmCapkCreator();

    @Override
    public String toString()
    {
        String s= "RID= "+ PosUtils.bytesToHexString(RID)+", ";
        // KeyID, HashInd and ArithInd print as signed decimal, so 0xFF shows as -1.
        String s1="KeyID= "+ KeyID+", ";
        String s2="HashInd= "+HashInd+", ";
        String s3="ArithInd= "+ArithInd+", ";
        String s4="ExpDate= "+PosUtils.bytesToHexString(ExpDate)+", ";
        String s5="Px= "+PosUtils.bytesToHexString(Px)+", ";
        String s6="Py= "+PosUtils.bytesToHexString(Py)+", ";
        String s7="ExponentLen= "+ExponentLen+", ";
        String s8="Exponent= "+PosUtils.bytesToHexString(Exponent)+", ";
        String s9="checkSum= "+PosUtils.bytesToHexString(checkSum);

        return "PosEmvSmCapk:"+s+s1+s2+s3+s4+s5+s6+s7+s8+s9;
    }


}
