package com.pos.sdk.utils;

import com.pos.sdk.PosLog;

public class PosUtils {
    private static final String TAG = "PosUtils";
    private static final String SDK_VERSION = "1.0";

    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static void checkVersion(String tag) {
        PosLog.d(TAG, tag + " sdk version " + SDK_VERSION);
    }
}
