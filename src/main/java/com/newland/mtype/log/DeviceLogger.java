package com.newland.mtype.log;

import android.util.Log;

/**
 * 设备日志, 输出到android.util.Log
 */
public class DeviceLogger {

    private final String tag;

    DeviceLogger(String tag) {
        this.tag = tag;
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public void debug(String msg) {
        Log.d(tag, msg);
    }

    public void debug(String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public void warn(String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
