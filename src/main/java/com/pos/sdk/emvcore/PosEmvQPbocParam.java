/*
 * Holds qPBOC terminal settings and carries them across an Android Parcel. The settings are a
 * terminal transaction attribute array, an offline refund flag, a regional parameter flag and two
 * CVM limit byte arrays. writeToParcel and readFromParcel walk the fields in the same fixed order,
 * and PosEmvQPbocParamCreator rebuilds an instance by calling readFromParcel on a default one.
 * toString turns the arrays into hex through PosUtils for logging.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.sdk.utils.PosUtils;

/**
 * qPBOC 参数
 */
public class PosEmvQPbocParam implements Parcelable {
    /**
     * 终端交易属性
     */
    public byte[] TerminalTransAttr = {0x36, (byte) 0x80, 0x00, (byte) 0x80};
    /**
     * qpboc 标识:是否进行脱机退货
     */
    public boolean IsElcOffRefund = false;
    /**
     * qpboc 标识：QPBOC区域化参数设置
     */
    public boolean QFastBusFlag = false;
    /**
     * qpboc 标识:CVM限额51域
     */
    public byte[] cardCurrency51 = null;
    /**
     * qpboc 标识:CVM限额71域
     */
    public byte[] cardCurrency71 = null;


    /**
     * Constructs a PosEmvQPbocParam with default values.
     */
    public PosEmvQPbocParam() {
    }

    /**
     * Constructs a PosEmvQPbocParam with the given values.
     *
     * @param TerminalTransAttr  终端交易属性
     * @param IsElcOffRefund     qpboc 标识:是否进行脱机退货
     * @param QFastBusFlag       qpboc 标识：QPBOC区域化参数设置
     * @param cardCurrency51     qpboc 标识:CVM限额51域
     * @param cardCurrency71     qpboc 标识:CVM限额71域
     */

    public PosEmvQPbocParam(byte[] TerminalTransAttr,
                            boolean IsElcOffRefund,
                            boolean QFastBusFlag,
                            byte[] cardCurrency51,
                            byte[] cardCurrency71
    ) {
        // The arrays are kept by reference and not copied, so later changes the caller makes to
        // them show up here. Null is accepted for any array.
        this.TerminalTransAttr = TerminalTransAttr;
        this.IsElcOffRefund = IsElcOffRefund;
        this.QFastBusFlag = QFastBusFlag;
        this.cardCurrency51 = cardCurrency51;
        this.cardCurrency71 = cardCurrency71;

    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel keeps no field names, so this order must match readFromParcel exactly. A null
        // array, such as the default cardCurrency51, comes back as null after the round trip.
        dest.writeByteArray(TerminalTransAttr);
        // Booleans travel as the ints 1 and 0, and the reader takes any nonzero value as true.
        dest.writeInt(IsElcOffRefund ? 1 : 0);
        dest.writeInt(QFastBusFlag ? 1 : 0);
        dest.writeByteArray(cardCurrency51);
        dest.writeByteArray(cardCurrency71);

    }

    /**
     * Read from parcel the PosEmvQPbocParam
     *
     * @param src the parcel
     */
    public void readFromParcel(Parcel src) {
        // createByteArray allocates a new array of whatever length was written, replacing the
        // four-byte default.
        TerminalTransAttr = src.createByteArray();
        IsElcOffRefund = src.readInt() != 0;
        QFastBusFlag = src.readInt() != 0;
        cardCurrency51 = src.createByteArray();
        cardCurrency71 = src.createByteArray();

    }

    /**
     * Android finds this field by the name CREATOR when it unparcels the object.
     */
    public static final Creator CREATOR = new PosEmvQPbocParamCreator();

    @Override
    public String toString() {

        String s1 = "TerminalTransAttr= " + PosUtils.bytesToHexString(TerminalTransAttr) + ", ";
        String s2 = "IsElcOffRefund= " + IsElcOffRefund + ", ";
        String s3 = "QFastBusFlag= " + QFastBusFlag + ", ";
        String s4 = "cardCurrency51= " + PosUtils.bytesToHexString(cardCurrency51) + ", ";
        String s5 = "cardCurrency71= " + PosUtils.bytesToHexString(cardCurrency71);

        return "PosEmvQPbocParam:" + s1 + s2 + s3 + s4 + s5;
    }
}
