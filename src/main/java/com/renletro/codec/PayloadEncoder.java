package com.renletro.codec;

public class PayloadEncoder {

	public static byte[] encode(String text) {
		return text.getBytes();
	}
}
