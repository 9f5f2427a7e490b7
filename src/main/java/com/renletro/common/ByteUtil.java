package com.renletro.common;

/**
 * 字节与整数转换工具
 */
public class ByteUtil {

    /**
     * 从字节数组读取整数
     *
     * @param bigEndian 是否高位在前
     * @param off       起始偏移位置
     * @param len       字节数
     * @param b         源数据
     * @return 整数值
     */
    public static int readInt(boolean bigEndian, int off, int len, byte... b) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            int k = bigEndian ? off + i : off + len - 1 - i;
            value = (value << 8) | (b[k] & 0xFF);
        }
        return value;
    }

    /**
     * 整数转换为4字节数组
     */
    public static byte[] writeInt(int value, boolean bigEndian) {
        return toBytes(value, 4, bigEndian);
    }

    /**
     * 整数转换为2字节数组
     */
    public static byte[] shortToBytes(int value, boolean bigEndian) {
        return toBytes(value, 2, bigEndian);
    }

    /**
     * 整数转换为4字节数组，低位在前
     */
    public static byte[] intToBytes(int value) {
        return toBytes(value, 4, false);
    }

    private static byte[] toBytes(int value, int len, boolean bigEndian) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[bigEndian ? len - 1 - i : i] = (byte) (value >> (8 * i));
        }
        return b;
    }
}
