package com.pos.sdk.security;

import android.os.Parcel;
import android.os.Parcelable;

public class PedKcvInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator CREATOR = new Creator<PedKcvInfo>() {
        public PedKcvInfo createFromParcel(Parcel in) {
            return new PedKcvInfo();
        }

        public PedKcvInfo[] newArray(int size) {
            return new PedKcvInfo[size];
        }
    };
}
