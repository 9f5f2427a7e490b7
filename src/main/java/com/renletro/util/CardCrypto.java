package com.renletro.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 身份证数据解密（3DES/CBC，无填充）
 */
public class CardCrypto {

    private static final byte[] iv = {0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * @param data 密文，8字节整数倍
     * @param key  24字节密钥，或16字节密钥（K1‖K2‖K1）
     * @return 明文，失败为null
     */
    public byte[] decrypt(byte[] data, byte[] key) {
        try {
            byte[] k = key;
            if (key.length == 16) {
                k = new byte[24];
                System.arraycopy(key, 0, k, 0, 16);
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k)),
                    new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log2.error("", e);
            return null;
        }
    }
}
