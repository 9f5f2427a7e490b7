/*
 * Static logging helpers over android.util.Log that write each message as two lines: a header with
 * the fixed tag, level name and time, then the bracketed message. The tag passed to Log is the
 * fragment's simple class name when one is given, otherwise the class's full name. Level 1 goes to
 * Log.i, 3 to Log.e and anything else to Log.w, and clearing the enabled flag stops all output.
 */
package com.renletro.log;

import android.app.Fragment;
import android.util.Log;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Logger {

    /**
     * Fixed tag shown inside the header line; the tag given to Log itself comes from the class or
     * fragment.
     */
    private static String logTag = "basewinsdk";

    private static boolean enabled = true;

    /**
     * Level 1 is labelled info, 3 error, and any other level warning.
     */
    private static List buildMessage(String msg, int level, String tag) {
        List msgs = new ArrayList();
        String lvl = "warning";
        switch (level) {
            case 1:
                lvl = "info";
                break;
            case 3:
                lvl = "error";
                break;
        }
        String headerLine = new StringBuffer().append("[ " + Logger.logTag + " ] ").append("[ " + lvl + " ] ")
                .append("[ " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date()) + " ]").toString();
        msgs.add(headerLine);
        msgs.add("[ " + msg + " ]");
        return msgs;
    }

    public static void logException(Class thisClz, Fragment fragment, Exception ex) {
        Logger.logStackTrace(thisClz, fragment, ex);
    }

    public static void logInfo(Class thisClz, Fragment fragment, String msg) {
        Logger.write(thisClz, fragment, msg, 1);
    }

    private static void write(Class thisClz, Fragment fragment, String msg, int logLevel) {
        if(!enabled) {
            return;
        }
        // An empty or null message is replaced and downgraded to level 2, so it goes out through
        // Log.w.
        if (TextUtils.isEmpty(msg)) {
            msg = "warning: log is empty.";
            logLevel = 2;
        }
        String tag = null;
        if (fragment != null) {
            tag = fragment.getClass().getSimpleName();
        } else {
            tag = thisClz.getName();
        }
        List displayMessages = Logger.buildMessage(msg, logLevel, tag);
        // Both display lines go through the same call, so level 1 sends two Log.i entries and
        // level 3 two Log.e entries.
        if (logLevel <= 1) {
            for (Iterator localIterator = displayMessages.iterator(); localIterator.hasNext(); ) {
                String line = (String)localIterator.next();
                Log.i(tag, line);
            }
        } else if (logLevel >= 3) {
            for (Iterator localIterator = displayMessages.iterator(); localIterator.hasNext(); ) {
                String line = (String)localIterator.next();
                Log.e(tag, line);
            }
        } else {
            for (Iterator localIterator = displayMessages.iterator(); localIterator.hasNext(); ) {
                String line = (String)localIterator.next();
                Log.w(tag, line);
            }
        }
    }

    public static void logException(Class thisClz, Exception ex) {
        Logger.logException(thisClz, null, ex);
    }

    public static void logInfo(Class thisClz, String msg) {
        Logger.logError(thisClz, null, msg);
    }

    private static void logStackTrace(Class thisClz, Fragment fragment, Exception ex) {
        if(!enabled) {
            return;
        }
        String tag = null;
        if (fragment != null) {
            tag = fragment.getClass().getSimpleName();
        } else {
            tag = thisClz.getName();
        }
        // The exception message is logged first, and a null message becomes the empty-log warning.
        // The whole stack trace is then written as a single Log.e entry, one frame per line.
        if (ex != null) {
            Logger.logInfo(thisClz, ex.getMessage());
            StringBuffer msgBuff = new StringBuffer();
            StackTraceElement[] localStackTraceElement1 = ex.getStackTrace();
            int i = localStackTraceElement1.length;
            for (int j = 0; j < i; j++) {
                StackTraceElement stack = localStackTraceElement1[j];
                msgBuff.append(stack.toString() + "\n");
            }
            Log.e(tag, msgBuff.toString());
        } else {
            // A null exception logs a warning instead of a trace.
            List displayMessages = Logger.buildMessage("warning: exception is empty.", 2, tag);
            for (Iterator localIterator = displayMessages.iterator(); localIterator.hasNext(); ) {
                String line = (String)localIterator.next();
                Log.w(tag, line);
            }
        }
    }

    private static void logError(Class thisClz, Fragment fragment, String msg) {
        write(thisClz, fragment, msg, 3);
    }

    public static void logError(Class thisClz, String msg) {
        Logger.logInfo(thisClz, null, msg);
    }

}
