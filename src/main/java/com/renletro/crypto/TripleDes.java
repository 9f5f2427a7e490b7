/*
 * Encrypts and decrypts strings with Triple DES in CBC mode. It turns a hex key string into key
 * bytes and exchanges ciphertext as Base64. The cipher runs without padding, so encrypt first pads
 * the UTF-8 bytes with zeros to a multiple of 8, and decrypt removes them by cutting at the first
 * zero byte. Both directions share one fixed IV, so decrypt only reads data that encrypt produced
 * with the same key.
 */
package com.renletro.crypto;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

public class TripleDes {

    /**
     * Eight bytes, the block size DESede in CBC mode requires for its IV.
     */
    private static final byte[] iv = {0, 1, 2, 3, 4, 5, 6, 7};

    public static String encrypt(String data, String key) throws Exception {
        // DESedeKeySpec needs at least 24 key bytes, so the key string must hold at least 48 hex
        // digits or the constructor throws.
        DESedeKeySpec dks = new DESedeKeySpec(hexToBytes(key));
        // 使用DESede算法对DES密钥匙进行转换生成key
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(dks);
        // With NoPadding, doFinal rejects input whose length is not a multiple of 8, which is why
        // the data passes through toZeroPaddedBytes first.
        Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));
        byte[] buf = cipher.doFinal(toZeroPaddedBytes(data));
        // Flag 0 is Base64.DEFAULT, which inserts line breaks and ends with a newline.
        String base64Data = Base64.encodeToString(buf, 0);
        return base64Data;
    }

    /**
     * Returns the UTF-8 bytes as they are when their length is already a multiple of 8; otherwise
     * appends 8 minus (length mod 8) zero bytes. For example, 13 bytes gives 13 % 8 = 5, so 3
     * zeros are added for 16 bytes. An empty string yields an empty array.
     */
    public static byte[] toZeroPaddedBytes(String data) throws UnsupportedEncodingException {
        byte[] bytes;
        if (data.getBytes("utf-8").length % 8 == 0) {
            bytes = data.getBytes("utf-8");
        } else {
            byte[] first_data = data.getBytes("utf-8");
            byte[] j = {0x00};

            // 补零到8字节的整数倍
            int i_first_data_length = first_data.length;
            int temp = (i_first_data_length % 8);
            int needZeroCount = 8 - temp;
            int totalValidDataLength = needZeroCount + i_first_data_length;//有效数据长度
            bytes = new byte[totalValidDataLength];

            int i = 0;
            for (; i < first_data.length; i++) {
                bytes[i] = first_data[i];

            }
            for (int k = 0; k < needZeroCount; k++) {
                System.out.println("i===" + i);
                bytes[i] = j[0];

                i++;
            }
        }
        return bytes;
    }

    /**
     * Returns a copy of everything before the first zero byte, or of the whole array when there is
     * none, so any bytes after an embedded zero are dropped too.
     */
    public static byte[] trimNulBytes(byte[] bytes) {
        int i = 0;
        //循环匹配
        for (; i < bytes.length; i++) {
            if ((bytes[i]) == (new Byte("0")).byteValue()) break;
        }
        byte[] result = new byte[i];
        int j = 0;

        for (; j < i; j++) {
            result[j] = bytes[j];
        }
        return result;
    }

    public static String decrypt(String data, String key) throws Exception {
        DESedeKeySpec dKeySpec = new DESedeKeySpec(hexToBytes(key));
        SecretKey secretKey = SecretKeyFactory.getInstance("desede").generateSecret(dKeySpec);
        Cipher cipher = Cipher.getInstance("desede/CBC/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        // The decoded ciphertext must be a multiple of 8 bytes, as encrypt produces, or doFinal
        // throws.
        byte[] buf = cipher.doFinal(Base64.decode(data, 0));
        byte[] first_data = trimNulBytes(buf);

        String result = new String(first_data, "utf-8");
        return result;
    }

    /**
     * Reads two hex digits per byte. An odd trailing digit is ignored because the length is halved
     * by integer division. For example, "0aFF" gives bytes 10 and -1.
     */
    private static byte[] hexToBytes(String hexString) {
        byte[] result;
        int resultLength = hexString.length() / 2;
        System.out.println(resultLength);
        result = new byte[resultLength];

        int index1;
        int index2;
        int index3;
        int r;
        for (int i = 0; i < resultLength; i++) {


            index1 = 2 * i + 1;
            index2 = index1 + 1;
            index3 = 2 * i;


            // Puts characters 2i and 2i+1 after "0x" so that Integer.decode parses them as hex; a
            // non-hex character throws NumberFormatException.
            final String s = "0x" + hexString.substring(index3, index1) + hexString.substring(index1, index2);
            Integer j = Integer.decode(s);
            r = j & 0xff;
            result[i] = (byte) r;

        }
        return result;
    }


}
