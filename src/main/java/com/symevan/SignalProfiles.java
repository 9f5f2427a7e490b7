package com.symevan;

import com.symevan.utils.DeviceUtils;

public class SignalProfiles {
	// the models AudioConfig3 has own values for
	private static final String[] MODELS = { "N9005", "GT-I9505", "SM-G360H", "SM-G530H", "G316HU" };

	public static AudioConfig getProfile() {
		return new AudioConfig3();
	}

	public static boolean hasProfile() {
		String model = DeviceUtils.getModel().toUpperCase();
		for (String m : MODELS) {
			if (model.indexOf(m) >= 0) {
				return true;
			}
		}
		return false;
	}
}
