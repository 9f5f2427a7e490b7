package com.tencent.authsdkapi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public class CheckPermission {

    private final Context mContext;

    public CheckPermission(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * @param permissions 要检查的权限
     * @return 有一项权限未授予时为true
     */
    public boolean permissionSet(String... permissions) {
        for (String permission : permissions) {
            if (mContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }
}
