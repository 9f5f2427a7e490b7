/*
 * Rebuilds a MagCardTrackData from a Parcel by reading the mode, the first-track flag and the raw
 * bytes in the order writeToParcel wrote them. It then runs the parsing constructor, so the tracks
 * are derived again on this side.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

class MagCardTrackDataCreator implements Parcelable.Creator {

	@Override
	public MagCardTrackData createFromParcel(Parcel source) {
		int mode = source.readInt();
		// Only 1 counts as true, matching the 1 or 0 that writeToParcel emits.
		boolean isHaveFirstTrack = source.readInt() == 1;
		byte[] trackData = ParcelableUtil.readByteArray(source);
		return new MagCardTrackData(mode, isHaveFirstTrack, trackData);
	}

	@Override
	public MagCardTrackData[] newArray(int size) {
		return new MagCardTrackData[size];
	}

}
