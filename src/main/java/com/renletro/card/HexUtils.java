/*
 * Converts between byte arrays and uppercase hex strings, two characters per byte, with no
 * separators.
 */
package com.renletro.card;

import android.annotation.SuppressLint;

public class HexUtils {

	//字节转化成HEX编码的十六进制字符,拼接成一个字符串
	//将十六进制转换为字节数组

	private static byte hexValue(char hex) {
		return (byte) "0123456789ABCDEF".indexOf(hex);
	}

	/**
	 * 将字节数组的前 len 个字节转换为HEX编码的十六进制字符串
	 */
	@SuppressLint("DefaultLocale")
	public static String toHex(byte[] bytes,int len) {
		String strTemp = "" , str = "";
		for(int n=0;n<len;n++){
			String hex = Integer.toHexString(bytes[n] & 0xFF);
			if(hex.length()==1){
				hex = "0"+hex;
			}
			if(n%16==0&&strTemp!=""){
				str += strTemp;
				strTemp = "";
			}
			strTemp = strTemp + hex.toUpperCase();
		}
		return strTemp != "" ? str + strTemp : str;
	}

	/**
	 * 将HEX编码的十六进制字符串转换为字节数组
	 */
	@SuppressLint("DefaultLocale")
	public static byte[] fromHex(String hexStr) {
		if (hexStr == null || hexStr.equals("")) {
			return null;
		}

		hexStr = hexStr.toUpperCase();
		// Each byte takes two characters, so "0AFF" gives {0x0A, 0xFF}, and an odd final character
		// is ignored.
		byte[] bytes = new byte[hexStr.length() / 2];
		char[] chars = hexStr.toCharArray();
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((hexValue(chars[2 * i]) << 4) | hexValue(chars[2 * i + 1]));
		}
		return bytes;
	}
}
