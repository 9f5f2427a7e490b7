package com.symevan.utils;

import java.security.SecureRandom;

public class RandomUtils {

	/** a random hex string of the given number of hex digits */
	public static String generateHexString(int length) {
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			sb.append(Integer.toHexString(random.nextInt(16)));
		}
		return sb.toString();
	}
}
