/*
 * Puts track strings and has-track flags into the Intent as arrays; both setters return this so
 * they can be chained.
 */
package com.renletro.intent;

import android.content.Intent;

public class TrackInput extends BaseIntent{
	
	public TrackInput(Intent i){
		super(i);
		
	}

	public TrackInput setTracks(String[] tracks) {
		intent.putExtra("tracks", tracks);
		return this;
	}
	
	public TrackInput setHasTrack(boolean[] hasTracks){
		intent.putExtra("hasTrack", hasTracks);
		return this;
	}
}
