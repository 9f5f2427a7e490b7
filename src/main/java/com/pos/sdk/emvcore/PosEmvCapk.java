package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  CA 公钥
 */
public class PosEmvCapk implements Parcelable {
    /**
     * RID
     */
    public byte[] RID = new byte[5];
    /**
     * 公钥索引
     */
    public byte KeyID;
    /**
     * hash算法标识
     */
    public byte HashInd;
    /**
     * 公钥算法标识
     */
    public byte ArithInd;
    /**
     * 模长度
     */
    public int ModulLen;
    /**
     * 公钥模
     */
    public byte[] Modul = new byte[248];
    /**
     * 指数长度
     */
    public int ExponentLen;
    /**
     * 公钥指数
     */
    public byte[] Exponent = new byte[3];
    /**
     * 有效期
     */
    public byte[] ExpDate = new byte[3];
    /**
     * 校验值
     */
    public byte[] CheckSum = new byte[20];

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(RID);
        dest.writeByte(KeyID);
        dest.writeByte(HashInd);
        dest.writeByte(ArithInd);
        dest.writeInt(ModulLen);
        dest.writeByteArray(Modul);
        dest.writeInt(ExponentLen);
        dest.writeByteArray(Exponent);
        dest.writeByteArray(ExpDate);
        dest.writeByteArray(CheckSum);
    }

    public static final Creator CREATOR = new Creator<PosEmvCapk>() {
        public PosEmvCapk createFromParcel(Parcel in) {
            PosEmvCapk capk = new PosEmvCapk();
            capk.RID = in.createByteArray();
            capk.KeyID = in.readByte();
            capk.HashInd = in.readByte();
            capk.ArithInd = in.readByte();
            capk.ModulLen = in.readInt();
            capk.Modul = in.createByteArray();
            capk.ExponentLen = in.readInt();
            capk.Exponent = in.createByteArray();
            capk.ExpDate = in.createByteArray();
            capk.CheckSum = in.createByteArray();
            return capk;
        }

        public PosEmvCapk[] newArray(int size) {
            return new PosEmvCapk[size];
        }
    };
}
