package com.dralero.dev.util;

public class ByteArrayUtil {

    public static byte[] subArray(byte[] data, int start, int len) {
        byte[] result = new byte[len];
        System.arraycopy(data, start, result, 0, len);
        return result;
    }
}
