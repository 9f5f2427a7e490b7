package com.dralero.mid.util;

import com.dralero.dev.util.HexUtil;

public class M3HexUtil {

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] hexStringToByte(String hex) {
        return HexUtil.hexStringToByte(hex);
    }

    /**
     * 字节按 "%02X " 输出，每 8 字节换行
     */
    public static String formatHex(byte[] buf, int len) {
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < len; i++) {
            tmp.append(String.format("%02X ", buf[i]));
            if ((i + 1) % 8 == 0) {
                tmp.append('\n');
            }
        }
        return tmp.toString();
    }

    /**
     * 十六进制字符串转字节数组
     */
    public static byte[] strToHex(String hex) {
        return hexStringToByte(hex);
    }
}
