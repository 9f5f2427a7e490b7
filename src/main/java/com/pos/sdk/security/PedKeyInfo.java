package com.pos.sdk.security;

import android.os.Parcel;
import android.os.Parcelable;

public class PedKeyInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator CREATOR = new Creator<PedKeyInfo>() {
        public PedKeyInfo createFromParcel(Parcel in) {
            return new PedKeyInfo();
        }

        public PedKeyInfo[] newArray(int size) {
            return new PedKeyInfo[size];
        }
    };
}
