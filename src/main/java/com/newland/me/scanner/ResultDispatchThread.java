/*
 * Runs alongside a scan loop and delivers the codes it queues. Every 300 milliseconds it drains
 * whatever has built up in the shared queue and passes the batch to the listener as one String
 * array. Listener failures are logged through the owning scanner's logger and the loop carries on.
 */
package com.newland.me.scanner;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

class ResultDispatchThread extends Thread {
    final DefaultScanner outer;
    private volatile boolean stopped = false;

    @Override
    public void interrupt() {
        super.interrupt();
        stopped = true;
    }

    public ResultDispatchThread(DefaultScanner defaultScanner, ScannerListener arg1, LinkedBlockingQueue arg2) {
        super();
        outer = defaultScanner;
        resultQueue = arg2;
        listener = arg1;
    }

    private LinkedBlockingQueue resultQueue;
    private ScannerListener listener;


    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && !stopped) {
                List ret = new ArrayList();
                // drainTo takes every queued element at once, so codes arriving within one sleep
                // period reach the listener in a single call; an empty queue skips the call.
                int i = resultQueue.drainTo(ret);
                if (i > 0) {

                    try {
                        listener.onResponse((String[]) ret.toArray(new String[i]));
                    } catch (Exception e) {
                        outer.logger.error("process scannerlistener failed!", e);
                    }
                }

                Thread.sleep(300);
            }
        } catch (InterruptedException e) {

        } catch (Exception e) {
            outer.logger.error("HandleResultThread meeting failed!", e);
        }

    }
}
