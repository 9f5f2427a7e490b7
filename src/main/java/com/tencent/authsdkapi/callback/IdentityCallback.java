package com.tencent.authsdkapi.callback;

import android.content.Intent;

/**
 * Only one listener is held, stored statically in IdentifySDKConfig.
 */
public interface IdentityCallback {
    /**
     * 认证流程结束回调
     * @param data 认证流程返回的数据
     */
    void onIdentityResult(Intent data);
}
