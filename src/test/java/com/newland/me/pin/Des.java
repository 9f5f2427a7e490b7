package com.newland.me.pin;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The tests' own DES arithmetic (javax.crypto), to check what the PIN modules get back. */
public class Des {

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static byte[] cipher(String algorithm, int mode, byte[] key, byte[] data) throws Exception {
        if (algorithm.equals("DESede") && key.length == 16) {
            byte[] k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
            key = k;
        }
        Cipher c = Cipher.getInstance(algorithm + "/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key, algorithm));
        return c.doFinal(data);
    }

    public static byte[] encrypt3(byte[] key, byte[] data) throws Exception {
        return cipher("DESede", Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] checkValue(byte[] key) throws Exception {
        return Arrays.copyOf(encrypt3(key, new byte[8]), 4);
    }

    /** ANSI X9.19: DES CBC with K1 over the data padded with zeros, then DES-1 with K2 and DES with K1. */
    public static byte[] x919(byte[] key, byte[] data) throws Exception {
        byte[] k1 = Arrays.copyOf(key, 8);
        byte[] k2 = Arrays.copyOfRange(key, 8, 16);
        Cipher cbc = Cipher.getInstance("DES/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "DES"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
        byte[] all = cbc.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
        byte[] last = Arrays.copyOfRange(all, all.length - 8, all.length);
        return cipher("DES", Cipher.ENCRYPT_MODE, k1, cipher("DES", Cipher.DECRYPT_MODE, k2, last));
    }
}
