/*
 * Repeatedly reads from the scan utility and queues every result that starts with "S", minus that
 * prefix, for a ResultDispatchThread that the constructor creates and starts. Setting
 * stopRequested ends the loop after the current read returns, and any exception ends it too.
 * Either way, the dispatch thread is interrupted and the scan utility is released.
 */
package com.newland.me.scanner;

import android.newland.scan.ScanUtil;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.LinkedBlockingQueue;

class ScanThread extends Thread {

    /**
     * 是否已请求停止
     */
    volatile boolean stopRequested = false;
    final DefaultScanner outer;
    private LinkedBlockingQueue resultQueue = new LinkedBlockingQueue();
    private ResultDispatchThread resultThread;
    private ScanUtil scanUtil;

    public ScanThread(DefaultScanner defaultScanner, ScanUtil arg1, ScannerListener arg2) {
        super();
        outer = defaultScanner;
        scanUtil = arg1;
        resultThread = new ResultDispatchThread(defaultScanner, arg2, resultQueue);
        resultThread.start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                try {

                    String code = (String) scanUtil.doScan();
                    // Checked after the read, so a result that arrives once stop has been
                    // requested is dropped rather than queued.
                    if (stopRequested) {
                        return;
                    }
                    if (code != null && code.startsWith("S")) {

                        resultQueue.put(code.substring(1));
                    }

                    Thread.sleep(10);
                } catch (Exception e) {
                    outer.logger.warn("failed to do scan!", e);
                    return;
                }
            }
        } finally {
            try {
                resultThread.interrupt();

                scanUtil.relese();
            } catch (Exception e) {
                outer.logger.error("stop ScanThread failed!", e);
            }
        }
    }
}
