package com.cyrelio.sdk.utils;

import java.io.IOException;

public class Base64 {

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
