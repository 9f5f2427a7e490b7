/*
 * Holds the string identifiers of the identity operations and the callback type that returns an
 * IdentityActionImpl.Base result, behind a shared instance created on first use.
 */
package com.tencent.authsdkapi.manager;

import com.tencent.authsdkapi.manager.identity.IdentityActionImpl;

/**
 * 身份信息管理类
 *
 */
public class IdentityManager {

    /**
     * Operation identifiers; some carry an api_ prefix and others do not, so each value has to be
     * used exactly as written.
     */
    public static final String LIVE_DETECT_METHOD           = "api_livedetectfour";
    public static final String RELIVE_DETECT_METHOD         = "api_relivedetectfour";
    public static final String GET_LIVE_CODE_METHOD         = "api_getlivecode";
    public static final String GET_DETECT_INFO_METHOD       = "getdetectinfo";
    public static final String GET_OCR_INFO_METHOD          = "api_ocrinfo";
    public static final String ONE_VS_ONE                   = "api_onevsone";
    public static final String HACK_AND_COMPARE             = "anti_attack_1vs1";
    public static final String APP_AUTH_METHOD              = "api_auth";
    public static final String CHECK_IDINFO                 = "checkidinfo";
    public static final String UPDATE_IDINFO                = "updateidinfo";
    public static final String SEND_SMS_VERIFYCODE          = "sendsmsverifycode";
    public static final String CONFIRM_SMS_VERIFYCODE       = "confirmsmsverifycode";
    public static final String POST_NOTIFY                  = "postnotify";
    public static final String POST_USERINFO                = "post_userinfo";
    /**
     * Shared instance, created by the first getInstance call and reused afterwards.
     */
    private static IdentityManager sInstance = null;

    private IdentityManager() {
    }

    /**
     * 获取单例
     *
     * @return IdentityManager 单例
     */
    public static IdentityManager getInstance() {
        if (sInstance == null) {
            sInstance = new IdentityManager();
        }
        return sInstance;
    }

    /**
     * 身份回调
     *
     */
    public interface IdentityManagerCallback {
        /**
         * 获得身份信息回调
         *
         * @param success  是否成功
         * @param actionImpl 数据
         */
        void onGetIdentityInfo(boolean success, IdentityActionImpl.Base actionImpl);
    }
}
