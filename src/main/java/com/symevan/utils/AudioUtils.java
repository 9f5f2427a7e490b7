package com.symevan.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {
	public static final int CHANNEL_LEFT = 1;
	public static final int CHANNEL_RIGHT = 2;

	private static AudioManager audioManager;
	// volume of the stream before the reader took it, -1 when not taken
	private static int savedVolume = -1;

	public static void init(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static void setupStream(Context context, int streamType) {
		init(context);
		if (savedVolume < 0) {
			savedVolume = audioManager.getStreamVolume(streamType);
		}
		audioManager.setStreamVolume(streamType, audioManager.getStreamMaxVolume(streamType), 0);
	}

	public static void restoreStream(Context context, int streamType) {
		init(context);
		if (savedVolume >= 0) {
			audioManager.setStreamVolume(streamType, savedVolume, 0);
			savedVolume = -1;
		}
	}

	public static void adjustStream(Context context, int streamType) {
		init(context);
		audioManager.adjustStreamVolume(streamType, AudioManager.ADJUST_LOWER, 0);
	}

	public static void release(Context context) {
		restoreStream(context, AudioManager.STREAM_MUSIC);
		audioManager = null;
	}
}
