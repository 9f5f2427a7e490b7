package com.renletro.reader;

import android.util.Log;

/**
 * 读卡日志
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable ex) {
        Log.e(tag, msg, ex);
    }
}
