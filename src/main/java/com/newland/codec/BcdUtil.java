/*
 * Converts between packed BCD bytes and numbers or digit strings, two digits per byte with the
 * high nibble first.
 */
package com.newland.codec;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * BCD编码工具类
 */
public class BcdUtil {

    /**
     * get zero
     *
     * @return int
     */
    public static int zero() {
        return 0;
    }

    /**
     * BCD转字符串
     * <p/>
     * 长度为奇数时跳过首个半字节；半字节0xD输出为'='。
     *
     * @param b   BCD数字
     * @param len BCD长度
     * @return String 字符串
     */
    public static String bcdToString(byte[] b, int len) {
        StringBuilder builder = new StringBuilder(len);
        // An odd nibble count skips the first nibble: for {0x12, 0x3D}, len 4 gives "123=" and len
        // 3 gives "23".
        int start = (len & 1) == 1 ? 1 : 0;
        for (int i = start; i < len; i++) {
            int byteIndex = i >> 1;
            int bitOffset = (i & 1) == 1 ? 0 : 4;
            // forDigit yields lowercase hex, so nibble 0xD compares equal to 'd' and is printed as
            // '='.
            char c = Character.forDigit((b[byteIndex] >> bitOffset) & 0x0f, 16);
            builder.append(c == 'd' ? '=' : c);
        }
        return builder.toString();
    }

    /**
     * Long型数字直接转换成BCD码
     *
     * @param numbers 数据
     * @return BCD码数字
     */
    public static byte[] longToBcd(long numbers) {
        long tmp = numbers;
        int length = 0;
        /* get number length */
        while (tmp != 0) {
            tmp /= 10;
            length ++;
        }

        int bcdLength = length % 2 == 0 ? length / 2 : (length + 1) / 2;
        boolean singer = (length % 2 != 0);
        byte[] data = new byte[bcdLength];

        // Digits are written least significant first, then the array is reversed: 1234 becomes
        // {0x34, 0x12} and then {0x12, 0x34}; 123 becomes {0x23, 0x01} and then {0x01, 0x23}.
        for (int i = 0; i < length;i++) {
            byte ch = (byte) (numbers % 10);
            if (i == (length - 1) && singer) {
                data[i / 2] = ch;
            } else {
                if (i % 2 == 0) {
                    data[i / 2] = ch;
                } else {
                    data[i / 2] |= (byte) (ch << 4);
                }
            }
            numbers /= 10;
        }
        for (int i = 0; i < bcdLength / 2; i++) {
            byte ch = data[i];
            data[i] = data[bcdLength - i - 1];
            data[bcdLength - i - 1] = ch;
        }
        return data;
    }

    /**
     * Long型数字直接转换成BCD码, 右对齐，不足补0
     *
     * @param numbers 数据
     * @param len     长度
     * @return BCD码数字
     */
    public static byte[] longToBcdPadded(long numbers, int len) {
        byte[] data = longToBcd(numbers);
        ByteBuffer buffer = ByteBuffer.allocate(len);
        // len must be at least the BCD length, or put throws BufferOverflowException.
        int left = len - data.length;
        while (left -- > 0) {
            buffer.put((byte)0);
        }
        buffer.put(data);
        return buffer.array();
    }

    /**
     * BCD转整数
     *
     * @param b   BCD数字
     * @param len BCD长度
     * @return int 整数
     */
    public static int bcdToInt(byte[] b, int len) {
        String intStr = bcdToString(b, len);
        Log.e("", "{intStr}" + intStr);
        // An '=' or a hex letter in the string makes parseInt throw NumberFormatException.
        return Integer.parseInt(intStr);
    }
}
