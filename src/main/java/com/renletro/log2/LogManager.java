/*
 * Gives the logging path its entry point, and provides the file helpers used by LogWriterThread,
 * which drains queue and appends each message to a daily file named from its tag.
 */
package com.renletro.log2;

import com.renletro.log3.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * 日志管理器
 */
public class LogManager {

    /**
     * Shared with LogWriterThread, which removes entries from index 0; Vector's methods are
     * synchronized.
     */
    static Vector queue = new Vector(200);
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private static LogWriterThread writer = null;

    public static void enqueue(LogEntry record) {
        // Hands the record to LogWriter.enqueue in the log3 package.
        LogWriter.enqueue(record);
    }

    static File logFile(File parent, String base) {
        // The date is taken at each call, so tag Service gives Service-yyyyMMdd.txt for the
        // current day, and lines roll into a new file when the day changes.
        return new File(parent, base + "-" + dateFormat.format(new Date(System.currentTimeMillis())) + ".txt");
    }

    static void appendLine(File f, String line) throws IOException {
        if (!f.exists() || f.isDirectory()) {
            f.createNewFile();
        }

        // Opens the file in append mode and closes it after each line, so every call reopens the
        // file.
        PrintWriter writer = new PrintWriter(new FileOutputStream(f, true));
        writer.println(line);
        writer.flush();

        writer.close();
    }
}
