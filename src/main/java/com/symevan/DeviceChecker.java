package com.symevan;

public class DeviceChecker {
	// the Samsung models SwipeHandler.test() has settings for
	private static final String[] MODELS = { "GT-I9505", "G530H", "G360H", "G316HU", "GT-I9508", "GT-I9158", "SM-G7102", "SM-G313H" };

	public static boolean isKnownModel(String model) {
		for (String m : MODELS) {
			if (model.toUpperCase().indexOf(m) >= 0) {
				return true;
			}
		}
		return false;
	}
}
