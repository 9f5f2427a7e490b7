package com.dralero.mid.util;

import android.os.ServiceManager;

import java.io.File;

/**
 * 终端版本：1 为通过 /data/ct/lib 本地库访问设备的终端，2 为通过设备服务（dev manager）访问的终端，0 为未知
 */
public class VersionHelper {
    private static final String V1_LIBRARY = "/data/ct/lib/libdm_dev_manager.so";
    private static final String V2_SERVICE = "dralero_device_iccard";
    private static VersionHelper mInstance;

    private VersionHelper() {
    }

    public static synchronized VersionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new VersionHelper();
        }
        return mInstance;
    }

    public int getVersion() {
        if (new File(V1_LIBRARY).exists()) {
            return 1;
        }
        if (ServiceManager.getService(V2_SERVICE) != null) {
            return 2;
        }
        return 0;
    }
}
