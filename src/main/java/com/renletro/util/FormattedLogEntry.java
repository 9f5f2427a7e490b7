/*
 * Turns a LogEvent into the text line written to the log file and echoed to standard output. It
 * uses the level that Log2 passed in rather than the event's own level.
 */
package com.renletro.util;

import com.renletro.common.ExceptionFormatter;
import com.renletro.log2.LogEntry;

import java.util.Date;

class FormattedLogEntry implements LogEntry {

    private LogEvent event;

    private int level = 3;

    public FormattedLogEntry(LogEvent event, int level) {
        this.event = event;
        this.level = level;
    }

    @Override
    public String getTag() {
        // Every entry uses the service tag, so all lines go to the same daily file.
        return Log2.serviceTag;
    }

    @Override
    public String getMessage() {
        Object payload = this.event.getPayload();
        Throwable ex = this.event.getThrowable();

        if (payload instanceof byte[]) {
            // A byte array is shown as its length, then a hex dump of at most its first 32 bytes,
            // 16 per row.
            payload = "(" + ((byte[]) payload).length + ")" + "\r\n" + HexUtil2.toHex((byte[]) payload, 0, 32);
        }

        String formatted;

        try {
            // If the formatter throws, the payload's String.valueOf is used instead.
            formatted = ExceptionFormatter.format(payload);
        } catch (Exception ee) {
            formatted = String.valueOf(payload);
        }

        // Levels 0 to 3 map to I, D, W and E, and any other level to N. The bracket holds the
        // event's millisecond time with its first 9 digits dropped, e.g. the last 4 digits of a
        // 13-digit value.
        String msg = (Log2.timeFormat.format(new Date()))
                + " " + (this.level == 0 ? "I"
                        : (this.level == 1 ? "D" : (this.level == 2 ? "W"
                                : (this.level == 3 ? "E" : "N"))))
                + " [" + String.valueOf(this.event.getTime()).substring(9) + "]" + " " + this.event.getTag() + "\t" + formatted
                + (ex == null ? "" : "\r\n" + ExceptionFormatter.format(ex));

        // Each call also prints the line, so calling getMessage twice prints it twice.
        System.out.println(msg);

        return msg;
    }
}
