/*
 * Process-wide static store for the context, AuthConfig, auth token, result callback and internal
 * config. init fills the context and AuthConfig, and the AuthMethod calls read them back on every
 * request. The values are plain static fields and last only as long as the process.
 */
package com.tencent.authsdkapi.config;

import android.content.Context;

import com.tencent.authsdkapi.callback.IdentityCallback;

import java.lang.reflect.Field;

/**
 * AuthSDK的配置类 <br/>
 */

public class IdentifySDKConfig {

    private static IdentityCallback mCallback;
    private static AuthConfig mAuthConfig;
    private static InternalConfig mInternalConfig;
    private static Context mContext;
    /**
     * Sent as the token parameter by the OCR, live-code, live-detect and face-compare requests, so
     * it must be set before they run.
     */
    private static String mAuthToke;

    /**
     * 必须调用这个方法，设置上下文
     * @param context
     */
    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setCallback(IdentityCallback cb) {
        mCallback = cb;
    }

    public static IdentityCallback getCallback() {
        return mCallback;
    }

    public static void setAuthConfig(AuthConfig config) {
        mAuthConfig = config;
    }

    public static AuthConfig getAuthConfig() {
        return mAuthConfig;
    }

    public static void setInternalConfig(InternalConfig config) {
        mInternalConfig = config;
    }

    public static InternalConfig getInternalConfig() {
        // Builds a Builder-default config on first read when none was set, so this never returns
        // null. A later setInternalConfig replaces it.
        if (mInternalConfig == null) {
            mInternalConfig = new InternalConfig.Builder().build();
        }
        return mInternalConfig;
    }

    public static void setAuthToken(String token) {
        mAuthToke = token;
    }
    public static String getAuthToken() {
        return mAuthToke;
    }

    /**
     * Sets an AuthConfig field by its declared name through reflection; for example, ("sceneID",
     * "s1") replaces sceneID. An unknown name, a value of the wrong type or no stored AuthConfig
     * all end in the catch block and return false.
     */
    public static boolean updateAuthConfig(String attrName, Object value) {
        try {
            Class ac = AuthConfig.class;
            Field f = ac.getDeclaredField(attrName);
            f.setAccessible(true);
            f.set(mAuthConfig, value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
