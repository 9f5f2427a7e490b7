package com.dralero.dev.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 单倍长 DES 运算（ECB，无填充），X9.19 等由调用方组合
 */
public class SecurityUtil {

    public static byte[] encryptDes(byte[] key, byte[] data) throws Exception {
        return des(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decryptDes(byte[] key, byte[] data) throws Exception {
        return des(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }
}
