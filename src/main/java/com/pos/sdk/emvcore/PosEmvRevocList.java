/*
 * Holds one entry of a certificate revocation list, made up of a RID, a public key index and a
 * certificate serial number, and carries it across an Android Parcel. The defaults are zeroed
 * arrays of 5 and 3 bytes, but neither the constructor nor readFromParcel checks those lengths.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 *  证书回收列表项
 */
public class PosEmvRevocList implements Parcelable {
    /**
     * RID
     */
    public byte[] ucRid = new byte[5];
    /**
     * 公钥索引
     */
    public byte ucIndex=(byte) 0;
    /**
     * 证书序列号
     */
    public byte[] ucCertSn = new byte[3];


    /**
     * Constructs a PosEmvRevocList with default values.
     */
    public PosEmvRevocList() {
    }

    /**
     * Stores the given arrays by reference, without checking their lengths or whether they are
     * null.
     */
    public PosEmvRevocList(byte[] ucRid, byte ucIndex, byte[] ucCertSn) {
        this.ucRid = ucRid;
        this.ucIndex = ucIndex;
        this.ucCertSn = ucCertSn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(ucRid);
        // The index goes out as a single byte between the two arrays, and readFromParcel reads the
        // fields back in this same order.
        dest.writeByte(ucIndex);
        dest.writeByteArray(ucCertSn);
    }

    /**
     * Read from parcel the PosEmvRevocList
     *
     * @param src the parcel
     */
    public void readFromParcel(Parcel src) {
        ucRid = src.createByteArray();
        ucIndex = src.readByte();
        ucCertSn = src.createByteArray();
    }

    public static final Creator CREATOR = new PosEmvRevocListCreator();

    @Override
    public String toString()
    {
        String s1="ucRid= "+ PosUtils.bytesToHexString(ucRid)+", ";
        // The byte is printed as a signed decimal, so an index of 0x80 shows as -128.
        String s2="ucIndex= "+ ucIndex+", ";
        String s3="ucCertSn= "+ PosUtils.bytesToHexString(ucCertSn);
        return "PosEmvRevocList:"+s1+s2+s3;
    }

}
