/*
 * Carries one logging call's level, tag, payload, exception and creation time; each setter returns
 * the event so Log2 can chain the calls.
 */
package com.renletro.util;

public class LogEvent {
    private int level;

    /**
     * Empty unless setTag is called; FormattedLogEntry prints it after the time.
     */
    private String tag = "";

    private Object payload;

    private Throwable throwable;

    /**
     * Captured when the event is built, not when it is written.
     */
    private long time = System.currentTimeMillis();

    /**
     * Package-private, so code outside this package obtains events only from Log2.
     */
    LogEvent() {
    }

    public LogEvent setLevel(int level) {
        this.level = level;

        return this;
    }

    public LogEvent setPayload(Object payload) {
        this.payload = payload;

        return this;
    }

    public LogEvent setTag(String tag) {
        this.tag = tag;

        return this;
    }

    public LogEvent setThrowable(Throwable ex) {
        this.throwable = ex;

        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public Throwable getThrowable() {
        return this.throwable;
    }

    /**
     * Logs a new info event through Log2 and returns that new event, not this one.
     */
    public LogEvent info(String message) {
        return Log2.info(message);
    }
}
