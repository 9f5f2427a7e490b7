/*
 * Static logging front end: each call builds a LogEvent with a level and a payload, wraps it in a
 * FormattedLogEntry with the same level, hands it to LogManager.enqueue and returns the event.
 */
package com.renletro.util;

import com.renletro.log2.LogManager;

import java.text.SimpleDateFormat;

public class Log2 {

    /**
     * Used by FormattedLogEntry as the tag of every entry, and therefore as the log file name
     * prefix.
     */
    static String serviceTag = "Service";
    /**
     * Shared by every FormattedLogEntry for the leading time of day.
     */
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static LogEvent info(String message) {
        LogEvent logEvent = new LogEvent().setLevel(0).setPayload(message);

        Log2.dispatch(logEvent, 0);

        return logEvent;
    }

    /**
     * Uses level 3, which FormattedLogEntry prints as E with the exception text appended.
     */
    public static LogEvent error(String message, Throwable ex) {
        LogEvent logEvent = new LogEvent().setLevel(3).setPayload(message).setThrowable(ex);

        Log2.dispatch(logEvent, 3);

        return logEvent;
    }

    /**
     * Byte payloads are written as their length followed by a hex dump of the first 32 bytes.
     */
    public static LogEvent infoBytes(byte... bytes) {
        LogEvent logEvent = new LogEvent().setLevel(0).setPayload(bytes);

        Log2.dispatch(logEvent, 0);

        return logEvent;
    }

    private static void dispatch(LogEvent logEvent, int level) {
        LogManager.enqueue(new FormattedLogEntry(logEvent, level));
    }
}
