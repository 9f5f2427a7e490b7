package com.pos.sdk.security;

import android.os.Parcel;
import android.os.Parcelable;

public class PedRsaPinKey implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator CREATOR = new Creator<PedRsaPinKey>() {
        public PedRsaPinKey createFromParcel(Parcel in) {
            return new PedRsaPinKey();
        }

        public PedRsaPinKey[] newArray(int size) {
            return new PedRsaPinKey[size];
        }
    };
}
