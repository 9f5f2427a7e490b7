package com.velmero.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * @Description 应用签名工具类
 */

public class SignatureUtils {

    /**
     * @return 应用签名的SHA-1（Base64），取不到时返回"signature"
     */
    public static String parseSignature(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo.signatures == null || packageInfo.signatures.length == 0) {
                return "signature";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] sha1 = digest.digest(packageInfo.signatures[0].toByteArray());
            return Base64.encodeToString(sha1, Base64.NO_WRAP);
        } catch (Exception e) {
            return "signature";
        }
    }
}
