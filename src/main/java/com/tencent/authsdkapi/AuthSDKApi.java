/*
 * Validates the caller's AuthConfig and sends identity-verification requests. init checks the
 * arguments, stores the context and AuthConfig in IdentifySDKConfig, then asks ConfigManager for
 * the remote config. It sets the shared isValidConfig flag only when that fetch succeeds and the
 * package name matches. Each AuthMethod call returns at once, with no callback, while the flag is
 * false. Once it is true, a call builds an ordered parameter map from its arguments, the stored
 * appid and, in most calls, the stored auth token, joins it with getPostParams and hands it to a
 * NetworkTask tagged with an action name.
 */
package com.tencent.authsdkapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.authsdkapi.callback.AuthSDKCallback;
import com.tencent.authsdkapi.config.AuthConfig;
import com.tencent.authsdkapi.config.IdentifySDKConfig;
import com.tencent.authsdkapi.config.InternalConfig;
import com.tencent.authsdkapi.entity.IdentityInfo;
import com.tencent.authsdkapi.manager.ConfigManager;
import com.tencent.authsdkapi.manager.IdentityManager;
import com.tencent.authsdkapi.manager.ReportHelper;
import com.tencent.authsdkapi.manager.identity.IdentityActionImpl;
import com.tencent.authsdkapi.net.NetworkTask;
import com.tencent.authsdkapi.utils.Base64Utils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 对外提供使用的类 <br/>本类中的所有API接口均需先调用init方法，成功返回后才可以使用！<br/>
 */
public class AuthSDKApi {


    private static final int SOURCE_TYPE = 2;
    /**
     * Process-wide gate read by every AuthMethod call. Only init's config callback writes it, and
     * only to true, so it stays false until an init succeeds and is lost when the process dies.
     */
    private static boolean isValidConfig = false;

    /**
     * 必须先要调用这个api方法，当返回成功之后，才可以使用AuthSDK提供的其他功能，否则将无法使用！
     * 静态方法，是否可用放在内存中，在调用进程存活期间有效，当调用进程被杀死等，
     * 再开，还是要重新初始化。
     */
    public static void init(Context context, final AuthConfig authConfig, final AuthSDKCallback callback) {
        // The checks run in this order and the first failure wins; for example, an empty serverUrl
        // together with an empty appid reports only the serverUrl message. Once context is
        // non-null, authConfig is dereferenced with no null check.
        String errMsg = null;
        if (context == null) {
            errMsg = "context为空！";
        } else if (TextUtils.isEmpty(authConfig.getServerUrl())) {
            errMsg = "serverUrl为空";
        } else if (TextUtils.isEmpty(authConfig.getAppid())) {
            errMsg = "appid为空！";
        } else if (TextUtils.isEmpty(authConfig.getSecretKey())) {
            errMsg = "secretKey为空！";
        }

        if (errMsg == null) {
            // Stored before the config request, so the AuthMethod calls can later read the context
            // and appid back from IdentifySDKConfig.
            IdentifySDKConfig.setContext(context);
            IdentifySDKConfig.setAuthConfig(authConfig);
            // 开始初始化SDK所需数据
            ConfigManager.getInstance().getConfigs(new ConfigManager.ConfigManagerCallback() {
                @Override
                public void onGetConfig(boolean succ,String projectName,String cooperationName,  InternalConfig config) {
                    String configErrMsg = null;
                    // Without braces, the first else pairs with the package check and the second
                    // with succ, giving three outcomes: valid, package mismatch or fetch failure.
                    if (succ)
                        if ("".equals(config.pkgname)||authConfig.getPackageName().equals(config.pkgname)) {   // 包名判断，保证调用的包名和授权一致
                            isValidConfig = true;
                        } else {
                            configErrMsg = "包名错误，请联系sdk开发人员！";
                        }
                    else {
                        configErrMsg = "获取配置失败！";
                    }
                    // Passes the shared flag, not a per-call result: if an earlier init already
                    // set it, this call reports true even when configErrMsg is set.
                    callback.authSDKInitResultBack(isValidConfig, configErrMsg);
                }
            });
        } else {
            // The flag is passed here too, so a first call with bad arguments reports false with
            // the matching message.
            callback.authSDKInitResultBack(isValidConfig, errMsg);
        }
    }

    /**
     * Groups the request methods; each one assumes init has completed and does nothing otherwise.
     */
    public static class AuthMethod {

        /**
         * 一次性动态验证
         *
         * @param identityInfo
         * @param sig
         * @param isSecondary
         * @param callback
         */
        public static void appAuth(IdentityInfo identityInfo, String sig, boolean isSecondary, IdentityManager.IdentityManagerCallback callback) {
            // Returns without invoking callback, so a caller waiting on it before init has
            // succeeded gets no answer.
            if (!isValidConfig) {
                return;
            }

            try {
                // LinkedHashMap keeps insertion order, which fixes the order of the fields in the
                // posted string.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("appid", IdentifySDKConfig.getAuthConfig().getAppid());
                data.put("type", isSecondary ? 1 : 0);
                // uid comes from ReportHelper's getAndroidID here, whereas OneVsOne takes uid as a
                // caller argument.
                data.put("uid", ReportHelper.getHelper(IdentifySDKConfig.getContext()).getAndroidID());
                // ID and name are sent only as a pair: if either is empty, both are left out. The
                // optional fields below are likewise omitted when empty rather than sent blank,
                // and none of them is URL-encoded. A null identityInfo throws here and ends in the
                // catch block's failure callback.
                if (!TextUtils.isEmpty(identityInfo.getIdCard()) && !TextUtils.isEmpty(identityInfo.getName())) {
                    data.put("ID", identityInfo.getIdCard());
                    data.put("name", identityInfo.getName());
                }
                if (!TextUtils.isEmpty(identityInfo.getPhoneNum())) {
                    data.put("phone", identityInfo.getPhoneNum());
                }
                // Read from the stored AuthConfig, so it is present only when the five-argument
                // constructor or setSceneID supplied a non-empty value.
                if (!TextUtils.isEmpty(IdentifySDKConfig.getAuthConfig().getSceneID())) {
                    data.put("sceneID", IdentifySDKConfig.getAuthConfig().getSceneID());
                }
                if (!TextUtils.isEmpty(identityInfo.getOut_extra())) {
                    data.put("out_extra", identityInfo.getOut_extra());
                }
                if (!TextUtils.isEmpty(identityInfo.getOut_trade_no())) {
                    data.put("out_trade_no", identityInfo.getOut_trade_no());
                }

                // The same action name labels the request and the IdentityActionImpl that turns
                // the response into a call on callback.
                NetworkTask mTask = new NetworkTask(getPostParams(data), "api_auth", ReportHelper.getHelper(IdentifySDKConfig.getContext()).getUA(), sig, new IdentityActionImpl("api_auth", callback));
                mTask.execute(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions thrown while building or starting the request are reported as a
                // failure with an empty result object instead of propagating.
                callback.onGetIdentityInfo(false, new IdentityActionImpl.Base());
            }
        }

        /**
         * OCR 识别结果获取
         *
         * @param bitmap
         * @param cardType
         * @param sig
         * @param callback
         */
        public static void getOcrInfo(Bitmap bitmap, int cardType, String sig, final IdentityManager.IdentityManagerCallback callback) {
            if (!isValidConfig) {
                return;
            }
            try {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("ocr_type", 2);
                // The raw Base64 text is put first, so image_content takes this slot in the map.
                // The later put of the URL-encoded text replaces the value, but LinkedHashMap
                // keeps the original slot on re-insertion.
                String imageBase64 = Base64Utils.bitmapToBase64(bitmap);
                data.put("image_content", imageBase64);
                data.put("pictype", cardType);
                data.put("appid", IdentifySDKConfig.getAuthConfig().getAppid());
                data.put("token", IdentifySDKConfig.getAuthToken());
                // URL-encoding lets Base64's '+', '/' and '=' survive the form body, since
                // getPostParams joins values unescaped.
                String temp = URLEncoder.encode(imageBase64, "UTF-8");
                data.put("image_content", temp);


                NetworkTask mTask = new NetworkTask(getPostParams(data), "api_ocrinfo",
                        ReportHelper.getHelper(IdentifySDKConfig.getContext()).getUA(), sig,
                        new IdentityActionImpl("api_ocrinfo", callback));
                mTask.execute(null, null, null);
                // The bitmap is recycled right after the task starts, since only its Base64 copy
                // is sent, so callers must not use it afterwards. If an exception is thrown before
                // this point, the bitmap is left as is.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onGetIdentityInfo(false, new IdentityActionImpl.Base());
            }
        }

        /**
         * //活体检测-获取验证码
         *
         * @param sig
         * @param callback
         */
        public static void getLiveCode(String sig, IdentityManager.IdentityManagerCallback callback) {
            if (!isValidConfig) {
                return;
            }
            try {
                // Needs only the appid and the stored auth token; the result reaches callback
                // through IdentityActionImpl.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("appid", IdentifySDKConfig.getAuthConfig().getAppid());
                data.put("token", IdentifySDKConfig.getAuthToken());

                NetworkTask mTask = new NetworkTask(getPostParams(data), "api_getlivecode", ReportHelper.getHelper(IdentifySDKConfig.getContext()).getUA(), sig,
                        new IdentityActionImpl("api_getlivecode", callback));

                mTask.execute(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onGetIdentityInfo(false, new IdentityActionImpl.Base());
            }
        }


        /**
         * 四要素活体检测
         *
         * @param identityInfo
         * @param validateData
         * @param videoPath
         * @param sig
         * @param callback
         */
        public static void liveDetect(IdentityInfo identityInfo, String validateData, String videoPath, String sig, final IdentityManager.IdentityManagerCallback callback) {
            if (!isValidConfig) {
                return;
            }
            try {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("live_type", 1);
                // Unlike appAuth, ID and name are sent here without an emptiness check.
                data.put("ID", identityInfo.getIdCard());
                data.put("name", identityInfo.getName());
                data.put("video_type", 2);

                // The whole video file is held in memory as Base64, and again as URL-encoded text,
                // before the request is sent.
                String videoBase64 = Base64Utils.encodeBase64File(videoPath);

                data.put("video_content", videoBase64);
                data.put("validate_data", validateData);
                data.put("level", 1);
                data.put("appid", IdentifySDKConfig.getAuthConfig().getAppid());
                data.put("token", IdentifySDKConfig.getAuthToken());
                // As in getOcrInfo, the encoded text replaces the raw value while keeping
                // video_content's earlier position in the map.
                String temp = URLEncoder.encode(videoBase64, "UTF-8");
                data.put("video_content", temp);

                NetworkTask mTask = new NetworkTask(getPostParams(data), "api_livedetectfour", ReportHelper.getHelper(IdentifySDKConfig.getContext()).getUA(), sig,
                        new IdentityActionImpl("api_livedetectfour", callback));

                mTask.execute(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onGetIdentityInfo(false, new IdentityActionImpl.Base());
            }
        }

        /**
         * 1：1人脸比对
         *
         * @param identityInfo
         * @param uid
         * @param bitmap
         * @param sig
         * @param callback
         */
        public static void OneVsOne(IdentityInfo identityInfo, String uid, Bitmap bitmap, String sig, IdentityManager.IdentityManagerCallback callback) {
            if (!isValidConfig) {
                return;
            }
            try {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("token", IdentifySDKConfig.getAuthToken());
                data.put("uid", uid);
                data.put("appid", IdentifySDKConfig.getAuthConfig().getAppid());
                // Encodes to Base64 and then URL-encodes in one step. Unlike getOcrInfo, this
                // method does not recycle the bitmap.
                data.put("image2", URLEncoder.encode(Base64Utils.bitmapToBase64(bitmap), "UTF-8"));
                data.put("compare_type", 1);
                data.put("ID", identityInfo.getIdCard());
                data.put("name", identityInfo.getName());

                NetworkTask mTask = new NetworkTask(getPostParams(data), "api_onevsone",
                        ReportHelper.getHelper(IdentifySDKConfig.getContext()).getUA(), sig,
                        new IdentityActionImpl("api_onevsone", callback));

                mTask.execute(null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onGetIdentityInfo(false, new IdentityActionImpl.Base());
            }
        }


        /**
         * Joins entries as key=value pairs separated by '&' in map order; for example, {appid=a,
         * type=0} gives "appid=a&type=0". Values are appended in their toString form without
         * escaping, and a null value becomes the text "null".
         */
        private static String getPostParams(Map<String, Object> data) {
            StringBuilder params = new StringBuilder("");
            if (data != null && data.size() > 0) {
                Set<String> keys = data.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
                    String key = it.next();
                    params.append(key);
                    params.append('=');
                    params.append(data.get(key));
                    params.append('&');
                }
                // Drops the '&' added after the last pair. The size check above means an empty or
                // null map returns an empty string instead of failing here.
                params.deleteCharAt(params.length() - 1);
            }
            return params.toString();
        }

    }


}
