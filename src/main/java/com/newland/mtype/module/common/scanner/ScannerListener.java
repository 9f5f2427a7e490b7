package com.newland.mtype.module.common.scanner;

/**
 * 扫码结果监听
 */
public interface ScannerListener {
    /**
     * 扫到的条码
     */
    void onResponse(String[] barcodes);

    /**
     * 扫码结束
     */
    void onFinish();
}
