package com.newland.me.scanner;

import android.newland.scan.ScanUtil;

import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.scanner.BarcodeScanner;
import com.newland.mtype.module.common.scanner.ScannerListener;

import java.util.concurrent.TimeUnit;

/**
 * 终端内置扫码器
 */
public class DefaultScanner implements BarcodeScanner {
    DeviceLogger logger = DeviceLoggerFactory.getLogger(DefaultScanner.class);
    TimedScanThread timedScanThread;

    @Override
    public synchronized void scan(ScannerListener listener, long timeout, TimeUnit unit) {
        timedScanThread = new TimedScanThread(this, new ScanUtil(), listener, timeout, unit);
        timedScanThread.start();
    }

    @Override
    public synchronized void stopScan() {
        if (timedScanThread != null) {
            timedScanThread.cancel();
        }
    }
}
