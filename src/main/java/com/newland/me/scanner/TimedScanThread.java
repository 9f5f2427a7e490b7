/*
 * Bounds a scan session in time: it starts a ScanThread and waits for it up to the given timeout,
 * or until cancel interrupts the wait. It then flags the scan loop to stop and releases the
 * scanner. Finally it reports completion to the listener on a separate thread through
 * ScanFinishNotifier and clears the owning scanner's timedScanThread reference while holding this
 * thread's lock.
 */
package com.newland.me.scanner;

import android.newland.scan.ScanUtil;

import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

class TimedScanThread extends Thread {
    ScannerListener listener;
    private ScanUtil scanUtil;
    private ScanThread scanThread;
    private long timeout;
    private TimeUnit timeUnit;
    final DefaultScanner outer;

    public TimedScanThread(DefaultScanner defaultScanner, ScanUtil arg1, ScannerListener arg2, long arg3, TimeUnit arg4) {
        super();
        outer = defaultScanner;
        scanUtil = arg1;
        timeout = arg3;
        timeUnit = arg4;

        listener = arg2;
        // Creating the ScanThread already starts its dispatch thread, before run is ever called.
        scanThread = new ScanThread(defaultScanner, arg1, arg2);
    }

    public void cancel() {
        TimedScanThread.this.interrupt();

    }

    @Override
    public void run() {

        try {
            scanThread.start();

            // A timeout of zero makes join wait with no limit, and a negative one makes join throw
            // IllegalArgumentException, which the general catch logs.
            scanThread.join(timeUnit.toMillis(timeout));
        } catch (InterruptedException e) {
            //ignore
        } catch (Exception e) {
            outer.logger.warn("scanThread meet error!", e);
        } finally {
            scanThread.stopRequested=true;

            try {
                scanUtil.relese();
            } catch (Exception e) {
                outer.logger.error("failed to release scanner!", e);
            } finally {
                new Thread(new ScanFinishNotifier(this)).start();
                synchronized (TimedScanThread.this){
                    outer.timedScanThread=null;
                }
            }
        }

    }
}
