package com.cyrelio.sdk.utils;

import java.io.UnsupportedEncodingException;

public class ByteUtils {

	/** "AA BB CC" */
	public static String formatData(byte[] data) {
		return formatData(data, data == null ? 0 : data.length);
	}

	/** at most max bytes as "AA BB CC" */
	public static String formatData(byte[] data, int max) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length && i < max; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		if (data.length > max) {
			sb.append(" ...");
		}
		return sb.toString();
	}

	/** "AABBCC" */
	public static String byteToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] getBytes(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
