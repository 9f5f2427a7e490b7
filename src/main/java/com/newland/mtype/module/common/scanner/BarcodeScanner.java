package com.newland.mtype.module.common.scanner;

import java.util.concurrent.TimeUnit;

/**
 * 条码扫描器
 */
public interface BarcodeScanner {
    /**
     * 在给定时间内扫码, 结果及结束交给监听者
     */
    void scan(ScannerListener listener, long timeout, TimeUnit unit);

    /**
     * 停止扫码
     */
    void stopScan();
}
