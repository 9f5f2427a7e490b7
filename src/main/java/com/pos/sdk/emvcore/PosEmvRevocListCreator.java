/*
 * Creates a default PosEmvRevocList and fills every field through readFromParcel. newArray returns
 * an array of nulls of the requested size.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

final class PosEmvRevocListCreator implements Parcelable.Creator {
    public PosEmvRevocList createFromParcel(Parcel in) {
        PosEmvRevocList posEmvRevocList = new PosEmvRevocList();
        posEmvRevocList.readFromParcel(in);
        return posEmvRevocList;
    }

    public PosEmvRevocList[] newArray(int size) {
        return new PosEmvRevocList[size];
    }
}
