package com.cyrelio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * 目录工具类
 *
 */

public class DirectoryUtils {
    /**
     * 私有化构造函数
     */
    private DirectoryUtils() {
    }

    /**
     * 是否有Sd卡写权限
     *
     * @param context the context
     * @return true, if successful
     */
    private static boolean hasWriteStoragePermission(Context context) {
        int iResult = context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        return iResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Gets the directory.
     *
     * @param context       the context
     * @param directoryName the directory name
     * @return the directory
     */
    public static File getDirectory(Context context, String directoryName) {
        File externalFile = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWriteStoragePermission(context)) {
            File sdcardFile = Environment.getExternalStorageDirectory();
            externalFile = new File(sdcardFile, directoryName);
        }

        // Falls back to the app cache directory, without directoryName appended, when storage is
        // unmounted, the permission is missing or mkdirs fails. The caller cannot tell which
        // directory it got.
        return externalFile != null && (externalFile.exists() || externalFile.mkdirs()) ? externalFile : context.getCacheDir();
    }

}
