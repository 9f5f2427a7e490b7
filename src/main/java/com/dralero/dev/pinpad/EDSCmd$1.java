package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

class EDSCmd$1 implements Parcelable.Creator {


    EDSCmd$1() {

    }


    @Override
    public EDSCmd createFromParcel(Parcel in) {
        return new EDSCmd(in);
    }


    @Override
    public EDSCmd[] newArray(int size) {
        return new EDSCmd[size];
    }
}
