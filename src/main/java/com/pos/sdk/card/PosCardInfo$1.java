package com.pos.sdk.card;

import android.os.Parcel;
import android.os.Parcelable;

final class PosCardInfo$1 implements Parcelable.Creator<PosCardInfo> {
    @Override
    public PosCardInfo createFromParcel(final Parcel parcel) {
        final int category = parcel.readInt();
        final int cardType = parcel.readInt();
        final int channel = parcel.readInt();
        final byte[] serialNum = parcel.createByteArray();
        final byte[] attribute = parcel.createByteArray();
        return new PosCardInfo(category, cardType, channel, serialNum, attribute);
    }

    @Override
    public PosCardInfo[] newArray(final int size) {
        return new PosCardInfo[size];
    }
}
