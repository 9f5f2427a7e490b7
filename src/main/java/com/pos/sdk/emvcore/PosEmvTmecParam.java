package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TMEC 参数
 */
public class PosEmvTmecParam implements Parcelable {
    /**
     * TMEC 标识：提供指示是否支持非接触发卡行产品信息的标志。
     */
    public int ucECTSIFlg = 0;
    /**
     * TMEC 标识 : 用来标记终端是否支持终端性能相关的服务信息(电子现金终端交易限额TLV模式)。
     */
    public int ucECTSIVal = 0;
    /**
     * TMEC 标识：是否保留此参数
     */
    public int ucECTTLFlg = 0;
    /**
     * TMEC 标识：终端交易限额
     */
    public long ulECTTLVal = 0L;


    /**
     * Constructs a PosEmvTmecParam with default values.
     */
    public PosEmvTmecParam() {
    }

    /**
     * Constructs a PosEmvTmecParam with the given values.
     * @param ucECTSIFlg         TMEC 标识：提供指示是否支持非接触发卡行产品信息的标志。
     * @param ucECTSIVal         TMEC 标识:用来标记终端是否支持终端性能相关的服务信息
     * @param ucECTTLFlg         TMEC 标识：是否保留此参数
     * @param ulECTTLVal         TMEC 标识：终端交易限额
     */

    public PosEmvTmecParam(int ucECTSIFlg,
                           int ucECTSIVal,
                           int ucECTTLFlg,
                           long ulECTTLVal
    ) {
        // There are no range checks, so values are stored and parcelled as given.
        this.ucECTSIFlg = ucECTSIFlg;
        this.ucECTSIVal = ucECTSIVal;
        this.ucECTTLFlg = ucECTTLFlg;
        this.ulECTTLVal = ulECTTLVal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three ints then one long, in the order readFromParcel uses. Writing ulECTTLVal as an int
        // on one side only would shift the read by four bytes.
        dest.writeInt(ucECTSIFlg);
        dest.writeInt(ucECTSIVal);
        dest.writeInt(ucECTTLFlg);
        dest.writeLong(ulECTTLVal);

    }

    /**
     * Read from parcel the PosEmvTmecParam
     *
     * @param src the parcel
     */
    public void readFromParcel(Parcel src) {
        ucECTSIFlg = src.readInt();
        ucECTSIVal = src.readInt();
        ucECTTLFlg = src.readInt();
        // This must stay readLong as long as writeToParcel uses writeLong, so the full 64 bits
        // round-trip.
        ulECTTLVal = src.readLong();
    }

    public static final Creator CREATOR = new PosEmvTmecParamCreator();

    @Override
    public String toString() {

        String s1 = "ucECTSIFlg= " + ucECTSIFlg + ", ";
        String s2 = "ucECTSIVal= " + ucECTSIVal + ", ";
        String s3 = "ucECTTLFlg= " + ucECTTLFlg + ", ";
        // Printed as a plain decimal long, with no unit formatting.
        String s4 = "ulECTTLVal= " + ulECTTLVal;

        return "PosEmvTmecParam:" + s1 + s2 + s3 + s4;
    }
}
