package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

class EDRSACmd$1 implements Parcelable.Creator {


    EDRSACmd$1() {

    }


    @Override
    public EDRSACmd createFromParcel(Parcel in) {
        return new EDRSACmd(in);
    }


    @Override
    public EDRSACmd[] newArray(int size) {
        return new EDRSACmd[size];
    }
}
