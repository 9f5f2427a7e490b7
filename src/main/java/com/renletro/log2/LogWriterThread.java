/*
 * Background loop that creates a logs directory, then repeatedly takes the oldest entry from
 * LogManager.queue and appends its message to that day's file for its tag.
 */
package com.renletro.log2;

import com.renletro.util.Log2;

import java.io.File;

/**
 * 日志输出线程
 */
class LogWriterThread extends Thread {

    @Override
    public void run() {
        Log2.info("日志文件记录线程已经启动");

        File logsDir = new File("logs");

        if (!logsDir.exists() || logsDir.isFile()) {
            logsDir.mkdirs();
        }

        while (true) {
            // Any exception, including a failed write or an interrupt, is swallowed and the loop
            // continues, so the thread never ends on its own.
            try {
                if (LogManager.queue.size() > 0) {
                    LogEntry logRecord = (LogEntry) LogManager.queue.remove(0);

                    File currentFile = LogManager.logFile(logsDir, logRecord.getTag());
                    LogManager.appendLine(currentFile, logRecord.getMessage());

                    // Pauses 50 ms after each written line and 200 ms when the queue is empty.
                    sleep(50);
                } else {
                    sleep(200);
                }
            } catch (Exception e) {
            }
        }
    }
}
