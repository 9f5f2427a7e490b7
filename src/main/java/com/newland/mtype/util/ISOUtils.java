package com.newland.mtype.util;

import com.newland.mtypex.module.common.emv.EmvPackager;

/**
 * 报文编码工具: 十六进制, BCD及填充
 */
public class ISOUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 字节转十六进制字符串(大写, 无分隔)
     */
    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(HEX[(x >> 4) & 0x0f]).append(HEX[x & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 十六进制字符串转字节
     */
    public static byte[] hex2byte(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    /**
     * 数字串转BCD, 奇数长度时按padLeft在左或右补0
     */
    public static byte[] str2bcd(String s, boolean padLeft) {
        int len = s.length();
        byte[] d = new byte[(len + 1) >> 1];
        int start = ((len & 1) == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            int nibble = Character.digit(s.charAt(i - start), 16) & 0x0f;
            d[i >> 1] |= (byte) (nibble << ((i & 1) == 1 ? 0 : 4));
        }
        return d;
    }

    /**
     * 整数转BCD, 共digits位
     */
    public static byte[] intToBCD(int value, int digits, boolean padLeft) {
        return str2bcd(padleft(Integer.toString(value), digits, '0'), padLeft);
    }

    public static String padleft(String s, int len, char c) {
        return pad(s, len, c, true);
    }

    public static String padright(String s, int len, char c) {
        return pad(s, len, c, false);
    }

    private static String pad(String s, int len, char c, boolean left) {
        s = s.trim();
        if (s.length() > len) {
            throw new IllegalArgumentException("invalid len " + s.length() + "/" + len);
        }
        StringBuilder sb = new StringBuilder(len);
        for (int fill = len - s.length(); fill > 0; fill--) {
            sb.append(c);
        }
        return left ? sb.append(s).toString() : s + sb;
    }

    /**
     * 整数转字节(高位在前); trim时去掉前导0字节, 至少1字节
     */
    public static byte[] intToBytes(int value, boolean trim) {
        byte[] b = {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
        int from = 0;
        while (trim && from < 3 && b[from] == 0) {
            from++;
        }
        byte[] out = new byte[4 - from];
        System.arraycopy(b, from, out, 0, out.length);
        return out;
    }

    public static EmvPackager newEmvPackager() {
        return new EmvPackager();
    }
}
