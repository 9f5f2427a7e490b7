/*
 * Static helpers for the SD card path and logging. getSdCardPath returns null unless external
 * storage is mounted. setLogPath stores the path and starts the shared LogWriter worker. log has
 * an empty body, so every ReaderUtil.log call drops its message.
 */
package com.renletro.reader;

import android.os.Environment;

import com.renletro.log3.LogWriter;

public class ReaderUtil {
    static String[] paths = new String[4];
    static String tag = null;
    static LogWriter logger = new LogWriter();
    static String logPath = null;

    public static String getSdCardPath() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    public static void setLogPath(String tback) {
        logPath = tback;
        logger.startWorker();
    }

    public static void log(String exception) {
    }
}
