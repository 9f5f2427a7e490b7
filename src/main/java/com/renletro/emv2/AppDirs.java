package com.renletro.emv2;

import android.os.Environment;

import java.io.File;

public class AppDirs {

    /**
     * 日志目录 (与log3的日志文件同目录)
     */
    public static File getLogDir() {
        File logDir = new File(Environment.getExternalStorageDirectory(), "sunrise" + File.separator + "btreader" + File.separator + "logs");
        if (!logDir.exists() || logDir.isFile()) {
            logDir.mkdirs();
        }
        return logDir;
    }
}
