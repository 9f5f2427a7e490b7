/*
 * Creates a default PosEmvTmecParam and overwrites all four fields through readFromParcel.
 * newArray returns an array of nulls of the requested size.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

final class PosEmvTmecParamCreator implements Parcelable.Creator {
    public PosEmvTmecParam createFromParcel(Parcel in) {
        PosEmvTmecParam posEmvTmecParam = new PosEmvTmecParam();
        posEmvTmecParam.readFromParcel(in);
        return posEmvTmecParam;
    }

    public PosEmvTmecParam[] newArray(int size) {
        return new PosEmvTmecParam[size];
    }
}
