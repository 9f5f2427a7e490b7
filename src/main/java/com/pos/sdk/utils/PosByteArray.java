package com.pos.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Output buffer of the service calls: the bytes and their length.
 */
public class PosByteArray implements Parcelable {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
        this.buffer = null;
        this.len = 0;
    }

    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel parcel) {
        this.buffer = parcel.createByteArray();
        this.len = parcel.readInt();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByteArray(this.buffer);
        parcel.writeInt(this.len);
    }
}
