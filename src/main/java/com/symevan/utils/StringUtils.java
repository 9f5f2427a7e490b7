package com.symevan.utils;

public class StringUtils {

	/** "ab" -> "6162" */
	public static String convertStringToHex(String str) {
		StringBuffer sb = new StringBuffer();
		for (char c : str.toCharArray()) {
			String hex = Integer.toHexString(c & 0xff);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/** "0a1b" -> {0x0a, 0x1b} */
	public static byte[] convertHexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	/** {0x0a, 0x1b} -> "0a1b" */
	public static String convertBytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			String hex = Integer.toHexString(b & 0xff);
			if (hex.length() == 1) {
				sb.append("0");
			}
			sb.append(hex);
		}
		return sb.toString();
	}

	/** "6162" -> "ab" */
	public static String covertHexToASCII(String hex) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
