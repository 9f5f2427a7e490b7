package com.dralero.dev.util;

public class HexUtil {

    /**
     * 十六进制字符串转字节数组，如 "9F06" -> {0x9F, 0x06}
     */
    public static byte[] hexStringToByte(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    /**
     * 字符字节转字符串，遇到第一个 0x00 结束
     */
    public static String charBytesToString(byte[] data) {
        if (data == null) {
            return null;
        }
        int len = 0;
        while (len < data.length && data[len] != 0) {
            len++;
        }
        return new String(data, 0, len);
    }
}
