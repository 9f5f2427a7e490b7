/*
 * Rebuilds a PosEmvSmCapk by calling readFromParcel on a default instance. newArray returns an
 * array of nulls of the given size.
 */
package com.pos.sdk.emvcore;

import android.os.Parcel;
import android.os.Parcelable;

final class PosEmvSmCapkCreator implements Parcelable.Creator {
    public PosEmvSmCapk createFromParcel(Parcel in) {
        PosEmvSmCapk posEmvSmCapk = new PosEmvSmCapk();
        posEmvSmCapk.readFromParcel(in);
        return posEmvSmCapk;
    }

    public PosEmvSmCapk[] newArray(int size) {
        return new PosEmvSmCapk[size];
    }
}
