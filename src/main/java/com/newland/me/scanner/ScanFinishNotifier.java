/*
 * Calls the timed scan's listener onFinish and logs any exception through the scanner's logger
 * instead of letting it end the calling thread.
 */
package com.newland.me.scanner;

class ScanFinishNotifier implements Runnable{

    final TimedScanThread outer;

    ScanFinishNotifier(TimedScanThread timedScanThread) {
        outer = timedScanThread;
    }

    @Override
    public void run() {
        try {
            outer.listener.onFinish();
        } catch (Exception e) {
            outer.outer.logger.error("failed to do scanner finished!", e);
        }
    }
}
