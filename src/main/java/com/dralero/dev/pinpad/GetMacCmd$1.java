package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

class GetMacCmd$1 implements Parcelable.Creator {


    GetMacCmd$1() {

    }


    @Override
    public GetMacCmd createFromParcel(Parcel in) {
        return new GetMacCmd(in);
    }


    @Override
    public GetMacCmd[] newArray(int size) {
        return new GetMacCmd[size];
    }
}
