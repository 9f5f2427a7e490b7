/*
 * One log line, plus the tag that LogWriterThread turns into its file name.
 */
package com.renletro.log2;

public interface LogEntry {
    public String getTag();
    public String getMessage();
}
