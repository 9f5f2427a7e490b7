/*
 * Hands out barcode scanners for the common barcode-scanner module type and reports itself as a
 * standard module. Only the name DEFAULT_SCANNER is recognised, and getDefault routes through that
 * same lookup.
 */
package com.newland.me.scanner;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.scanner.BarcodeScanner;
import com.newland.mtype.module.common.scanner.BarcodeScannerManager;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceContext;

public class BarcodeScannerModule extends AbstractModule implements BarcodeScannerManager {

    public BarcodeScannerModule(DeviceContext app) {
        
        super(app);
    }

    @Override
    public BarcodeScanner getBarcodeScanner(String arg0) {
        // Each matching call builds a new DefaultScanner, so callers never share one instance; any
        // other name, null included, yields null.
        if ("DEFAULT_SCANNER".equals(arg0)) {
            return new DefaultScanner();
        }
        return null;
    }


    @Override
    public BarcodeScanner getDefault() {
        return getBarcodeScanner("DEFAULT_SCANNER");
    }


    @Override
    public String getExModuleType() {
        return null;
    }


    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_BARCODESCANNER;
    }


    @Override
    public boolean isStandardModule() {
        return true;
    }

}
