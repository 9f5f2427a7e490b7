/*
 * Daemon thread that drains LogWriter's pending queue into files in a logs directory under the SD
 * card path, and sleeps 200 ms whenever the queue is empty.
 */
package com.renletro.log3;

import com.renletro.log2.LogEntry;
import com.renletro.reader.ReaderUtil;
import com.renletro.util.Log2;

import java.io.File;

class LogWriterThread extends Thread {
    LogWriterThread() {
        // A daemon thread does not keep the process alive.
        setDaemon(true);
        setName("FILE-LOGGER");
    }

    @Override
    public void run() {
        try {
            final String sdCard = ReaderUtil.getSdCardPath();
            // Without an SD card path the thread logs a message and returns, and queued entries
            // are never written.
            if (sdCard != null) {
                final File logDir = new File(sdCard + File.separator + "sunrise" + File.separator + "btreader" + File.separator + "logs");
                if (!logDir.exists() || logDir.isFile()) {
                    logDir.mkdirs();
                }
                Log2.info("日志文件记录线程已经启动");
                // Runs until the process ends; a failure on one entry is printed and the loop
                // moves on.
                for (; ; ) {
                    try {
                        if (LogWriter.pendingLogs.size() > 0) {
                            // Takes the oldest entry. Its tag chooses the file and its message
                            // becomes one line.
                            final LogEntry next = (LogEntry) LogWriter.pendingLogs.remove(0);
                            LogWriter.appendLine(LogWriter.newLogFile(logDir, next.getTag()), next.getMessage());
                        } else {
                            sleep(200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log2.info("无法获取SDCard路径,日志记录失败");
            }
        } catch (Exception e) {
            Log2.info("日志文件记录线程启动");
            e.printStackTrace();
        }
    }
}
