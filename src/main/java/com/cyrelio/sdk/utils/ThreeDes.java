package com.cyrelio.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/NoPadding），24 字节密钥；失败返回 null
 */
public class ThreeDes {

	public static byte[] encryptMode(byte[] key, byte[] src) {
		return run(Cipher.ENCRYPT_MODE, key, src);
	}

	public static byte[] decryptMode(byte[] key, byte[] src) {
		return run(Cipher.DECRYPT_MODE, key, src);
	}

	private static byte[] run(int mode, byte[] key, byte[] src) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DESede"));
			return cipher.doFinal(src);
		} catch (Exception e) {
			return null;
		}
	}
}
