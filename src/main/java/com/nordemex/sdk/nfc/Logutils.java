/*
 * Debug logging helpers that write to the Android log under tag IDReader, or a given tag, only
 * while isOpenLog is true.
 */
package com.nordemex.sdk.nfc;

import android.util.Log;

public class Logutils {
    private static boolean isOpenLog = true;
    private static String TAG = "IDReader";

    public static void d(String s) {
        if (isOpenLog)
            Log.d(TAG, s);
    }

    public static void d(String tag, String s) {
        if (isOpenLog)
            Log.d(tag, s);
    }

}
