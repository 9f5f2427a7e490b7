/*
 * Fetches the web-app configuration for the configured appid, turns its embedded "config" JSON
 * string into an InternalConfig, stores that in IdentifySDKConfig and reports the outcome to a
 * ConfigManagerCallback. getConfigs builds the request address from the authority of the
 * configured server URL plus a fixed path and runs a NetworkTask. On a successful response,
 * decodeConfig fills an InternalConfig.Builder, using a per-key fallback for any key that is
 * absent. Callers reach it through the shared instance returned by getInstance.
 */
package com.tencent.authsdkapi.manager;

import android.text.TextUtils;

import com.tencent.authsdkapi.callback.ActionCallback;
import com.tencent.authsdkapi.config.IdentifySDKConfig;
import com.tencent.authsdkapi.config.InternalConfig;
import com.tencent.authsdkapi.net.NetworkTask;

import java.net.URL;

import org.json.JSONObject;

/**
 * 配置管理
 *
 */
public class ConfigManager {

    /**
     * 获取配置回调
     *
     */
    public interface ConfigManagerCallback {
        /**
         * 获取配置回调
         *
         * @param success     是否成功
         * @param projectName 项目名
         * @param corpName    公司名
         * @param config      配置信息
         */
        void onGetConfig(boolean success, String projectName, String corpName, InternalConfig config);
    }

    /**
     * Shared instance, created by the first getInstance call and returned by every later call.
     */
    private static ConfigManager sInstance = null;

    private ConfigManager() {
    }

    /**
     * 获取单例
     *
     * @return ConfigManager 单例
     */
    public static ConfigManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigManager();
        }
        return sInstance;
    }

    /**
     * 获取配置
     *
     * @param callback 回调
     */
    public void getConfigs(final ConfigManagerCallback callback) {
        StringBuilder url = new StringBuilder("https://");
        try {
            URL url_host = new URL(IdentifySDKConfig.getAuthConfig().getServerUrl());
            url.append(url_host.getAuthority());
        } catch (Exception e) {
            e.printStackTrace();
        }
        url.append("/config/webappconfig");

        // The appid is sent with an "sdk_" prefix, e.g. appid 1234 becomes the query
        // appid=sdk_1234.
        final String query = "appid=sdk_" + IdentifySDKConfig.getAuthConfig().getAppid();

        NetworkTask task = new NetworkTask(query, url.toString(), new ActionCallback() {
            @Override
            public void onRequestSuccess(JSONObject jsData) {
                try {
                    // optString gives "" for a missing key, so a successful call passes empty
                    // names rather than null.
                    String projectName = jsData.optString("projectName");
                    String cooperationName = jsData.optString("cooperationName");
                    int businessFlow = jsData.optInt("businessFlow");

                    String configString = jsData.optString("config");
                    InternalConfig config = decodeConfig(configString);
                    // The decoded config is stored globally before the caller is notified, so code
                    // run from the callback can already read it from IdentifySDKConfig.
                    IdentifySDKConfig.setInternalConfig(config);
                    if (callback != null) {

                        callback.onGetConfig(true, projectName, cooperationName, config);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while handling the response is reported as a failure with all
                    // values null.
                    callback.onGetConfig(false, null, null, null);
                }
            }

            @Override
            public void onRequestFail(int errorCode, String errorMsg, JSONObject rawData) {
                // A failed request is reported with null values only; the error code, message and
                // raw data are not passed on.
                callback.onGetConfig(false, null, null, null);
            }
        });

        task.execute();
    }

    /**
     * Builds an InternalConfig from a JSON string; a null or empty string, or one the JSONObject
     * constructor rejects, gives the builder's own defaults because no setter runs before parsing
     * succeeds.
     */
    private InternalConfig decodeConfig(String configString) {

        InternalConfig.Builder builder = new InternalConfig.Builder();
        if (TextUtils.isEmpty(configString)) {
            return builder.build();
        }
        try {
            JSONObject jsonObject = new JSONObject(configString);

            // Keys given a fallback here use it when absent, e.g. a missing autoRedirectDelayTime
            // gives 3000 and a missing randomActions gives 3; the rest use the org.json defaults
            // of "", false or 0. The package name is read from the lower-case key "pkgname".
            builder.title(jsonObject.optString("title"))
                    .enableSms(jsonObject.optBoolean("enableSms"))
                    .editeOcrName(jsonObject.optBoolean("editeOcrName", true))
                    .editeOcrIdcard(jsonObject.optBoolean("editeOcrIdcard", true))
                    .editeOcrOther(jsonObject.optBoolean("editeOcrOther", true))
                    .ocrFrontResultTip(jsonObject.optString("ocrFrontResultTip"))
                    .showLiveSuccTip(jsonObject.optBoolean("showLiveSuccTip", true))
                    .manualCheck(jsonObject.optBoolean("manualCheck", false))
                    .showLogo(jsonObject.optBoolean("showLogo", true))
                    .autoRedirectDelayTime(jsonObject.optLong("autoRedirectDelayTime", 3000L))
                    .liveSuccTip(jsonObject.optString("liveSuccTip",
                            "最终验证结果将稍后通知您"))
                    .liveFailBackBtnContent(jsonObject.optString("liveFailBackBtnContent",
                            "返回首页"))
                    .showAgreement(jsonObject.optBoolean("showAgreement", true))
                    .liveSuccNextBtnContent(jsonObject.optString("liveSuccNextBtnContent",
                            "下一步"))
                    .liveGuidPageTip(jsonObject.optString("liveGuidPageTip",
                            "实名核身验证流程"))
                    .checkExternalIdinfor(jsonObject.optBoolean("checkExternalIdinfor", false))
                    .externalIdinforErrorMsg(jsonObject.optString("externalIdinforErrorMsg"))
                    .liveType(jsonObject.optInt("liveType", 1))
                    .randomActions(jsonObject.optInt("randomActions", 3))
                    .actionDetectFailed(jsonObject.optInt("actionDetectFailed", 5))
                    .deleteVideoFile(jsonObject.optBoolean("deleteVideoFile", true))
                    .enableManualPicture(jsonObject.optBoolean("enableManualPicture", true))
                    .manualPictureType(jsonObject.optInt("manualPictureType", 0))
                    .postLocationState(jsonObject.optInt("postLocationState", 0))
                    .isCheckIdentity(jsonObject.optBoolean("isCheckIdentity", false))
                    .pkgName(jsonObject.optString("pkgname", ""));
            jsonObject.remove("agreement");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

}
