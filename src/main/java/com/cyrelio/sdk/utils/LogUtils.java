package com.cyrelio.sdk.utils;

import android.util.Log;

public class LogUtils {
    public static boolean isOpenLog = false;
    private static String TAG = "KaerReader";

    public static void i(String s) {
        if (isOpenLog)
            Log.i(TAG, s);
    }

    public static void d(String s) {
        if (isOpenLog)
            Log.d(TAG, s);
    }

    public static void w(String s) {
        if (isOpenLog)
            Log.w(TAG, s);
    }

    public static void e(String s) {
        if (isOpenLog)
            Log.e(TAG, s);
    }

}
