package com.newland.mtype.util;

import com.newland.codec.HexUtil2;

/**
 * 字节内容转储, 用于日志
 */
public class Dump {

    public static String getHexDump(byte[] b) {
        return HexUtil2.toHexString(b);
    }
}
