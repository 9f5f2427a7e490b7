package com.symevan.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class MessageDigestUtils {

	/**
	 * Decrypt hex data with a 16- or 24-byte hex 3DES key (DESede/ECB/NoPadding), answer in hex
	 */
	public static String decodeTripleDES(String hex, String hexKey) throws Exception {
		byte[] key = StringUtils.convertHexToBytes(hexKey);
		if (key.length == 16) {
			byte[] full = new byte[24];
			System.arraycopy(key, 0, full, 0, 16);
			System.arraycopy(key, 0, full, 16, 8);
			key = full;
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
		return StringUtils.convertBytesToHex(cipher.doFinal(StringUtils.convertHexToBytes(hex)));
	}
}
