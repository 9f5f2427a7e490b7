/*
 * Buffers log entries in a shared, bounded list, and one background thread appends each entry to a
 * text file per tag and per day. enqueue is the producer; LogWriterThread drains pendingLogs
 * through newLogFile and appendLine. Nothing is written until startWorker has been called.
 */
package com.renletro.log3;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.renletro.log2.LogEntry;
import com.renletro.util.Log2;

public class LogWriter {
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Also read and drained from index 0 by LogWriterThread; enqueue locks the list so that its
     * size check, removal and add happen as one step.
     */
    static List pendingLogs = Collections.synchronizedList(new ArrayList(200));
    private static LogWriterThread worker = null;

    /**
     * 启动日志文件写入线程（仅启动一次）
     */
    public static void startWorker() {
        // Once a worker exists, later calls do nothing, even if that thread has ended.
        if (worker == null) {
            worker = new LogWriterThread();
            worker.start();
        }
    }

    /**
     * 加入待写日志（超过200条时丢弃最早的）
     */
    public static void enqueue(LogEntry record) {
        synchronized (pendingLogs) {
            if (pendingLogs.size() >= 200) {
                pendingLogs.remove(0);
            }
            pendingLogs.add(record);
        }
    }

    /**
     * 返回指定名称的当日日志文件
     */
    static File newLogFile(File logDir, String baseName) {
        // The name is the base name, a dash, the current day as yyyyMMdd, and .txt, so each tag
        // starts a new file every day.
        return new File(logDir, baseName + "-" + dateFormat.format(new Date(System.currentTimeMillis())) + ".txt");
    }

    /**
     * 追加记录一行到特定日志记录的文件中
     */
    static void appendLine(File targetLogFile, String line) throws IOException {
        // Creates missing parent directories and then the file; the results of mkdirs and
        // createNewFile are only logged.
        if (!targetLogFile.exists()) {
            Log2.info("日志文件:文件不存在，创建文件及目录," + targetLogFile.getAbsolutePath());
            Log2.info("日志文件:"+targetLogFile.getParentFile().mkdirs());
            Log2.info("日志文件:"+targetLogFile.createNewFile());
        }
        // Append mode keeps earlier lines, and the writer is opened and closed for each line.
        final PrintWriter ps = new PrintWriter(new FileOutputStream(targetLogFile, true));
        ps.println(line);
        ps.flush();
        ps.close();
    }
}
