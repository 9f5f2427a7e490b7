/*
 * Rebuilds a PosEmvQPbocParam by default-constructing it and letting readFromParcel overwrite
 * every field. newArray returns an array of nulls.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

final class PosEmvQPbocParamCreator implements Parcelable.Creator {
    public PosEmvQPbocParam createFromParcel(Parcel in) {
        PosEmvQPbocParam posEmvQPbocParam = new PosEmvQPbocParam();
        posEmvQPbocParam.readFromParcel(in);
        return posEmvQPbocParam;
    }

    public PosEmvQPbocParam[] newArray(int size) {
        return new PosEmvQPbocParam[size];
    }
}
