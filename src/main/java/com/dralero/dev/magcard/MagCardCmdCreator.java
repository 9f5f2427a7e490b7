/*
 * Serves as MagCardCmd.CREATOR: rebuilds commands from a Parcel through MagCardCmd's
 * package-private constructor and supplies typed arrays.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

class MagCardCmdCreator implements Parcelable.Creator {

	@Override
	public MagCardCmd createFromParcel(final Parcel in) {
		return new MagCardCmd(in);
	}

	@Override
	public MagCardCmd[] newArray(final int size) {
		return new MagCardCmd[size];
	}

}
