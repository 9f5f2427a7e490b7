package com.newland.mtype.module.common.scanner;

import com.newland.mtype.Module;

/**
 * 条码扫描模块
 */
public interface BarcodeScannerManager extends Module {
    BarcodeScanner getBarcodeScanner(String name);

    BarcodeScanner getDefault();
}
