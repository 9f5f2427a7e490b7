package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The audio settings found for this phone and reader, kept in the preferences
 */
public class SwipeEnvironment {
	public SharedPreferences preferences;
	public boolean readable;
	public boolean writable;
	public short defaultCommandSignal;
	public short otherCommandSignal;
	public short filterSignal = 600;
	public int powerFrequency;
	public int powerChannel;
	public int sampleRate;
	public String readerVersion;

	public SwipeEnvironment(Context context) {
		preferences = context.getSharedPreferences("SwipeEnvironment", Context.MODE_PRIVATE);
		readable = preferences.getBoolean("readable", false);
		writable = preferences.getBoolean("writable", false);
		defaultCommandSignal = (short) preferences.getInt("defaultCommandSignal", 0);
		otherCommandSignal = (short) preferences.getInt("otherCommandSignal", 0);
		filterSignal = (short) preferences.getInt("filterSignal", 600);
		powerFrequency = preferences.getInt("powerFrequency", 0);
		powerChannel = preferences.getInt("powerChannel", 0);
		sampleRate = preferences.getInt("sampleRate", 0);
		readerVersion = preferences.getString("readerVersion", null);
	}

	public void save() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("readable", readable);
		editor.putBoolean("writable", writable);
		editor.putInt("defaultCommandSignal", defaultCommandSignal);
		editor.putInt("otherCommandSignal", otherCommandSignal);
		editor.putInt("filterSignal", filterSignal);
		editor.putInt("powerFrequency", powerFrequency);
		editor.putInt("powerChannel", powerChannel);
		editor.putInt("sampleRate", sampleRate);
		editor.putString("readerVersion", readerVersion);
		editor.commit();
	}
}
