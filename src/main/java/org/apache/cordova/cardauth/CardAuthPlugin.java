/*
 * Bridges six identity-verification actions to an auth SDK: initialising it, app authorisation,
 * fetching a liveness code, ID-card OCR, liveness detection and one-to-one face comparison.
 * execute replaces the reflective dispatcher with a fixed string match, reads positional arguments
 * with defaults and hands them to a private method that validates them and starts the SDK call.
 * Each SDK callback builds {errorcode, errormsg, data?} and sends it with OK status whether or not
 * the SDK succeeded, so JavaScript must check errorcode; only parameter and image-decode failures
 * use ERROR status.
 */
package org.apache.cordova.cardauth;

import android.graphics.Bitmap;

import com.tencent.authsdkapi.AuthSDKApi;
import com.tencent.authsdkapi.callback.AuthSDKCallback;
import com.tencent.authsdkapi.config.AuthConfig;
import com.tencent.authsdkapi.entity.IdentityInfo;
import com.tencent.authsdkapi.manager.IdentityManager;
import com.tencent.authsdkapi.manager.identity.IdentityActionImpl;
import com.tencent.authsdkapi.utils.Base64Utils;

import org.apache.cordova.AbstractCordovaPlugin;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAuthPlugin extends AbstractCordovaPlugin {

    /**
     * Overriding execute bypasses the base class's reflection, so ThreadMode has no effect here;
     * each branch runs on the caller's thread and starts its SDK call from it. Missing arguments
     * default to "" or, for ints, -1.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("initHYAuthSdk")) {
            //初始化 SDK
            String url = args.optString(0, "");
            String appId = args.optString(1, "");
            String key = args.optString(2, "");
            initHYAuthSdk(url, appId, key, callbackContext);
            return true;
        } else if (action.equals("appAuth")) {
            //app信息认证
            int isSecondAuth = args.optInt(0, -1);
            String idcard = args.optString(1, "");
            String name = args.optString(2, "");
            // Index 3 is read and discarded; appKey comes from index 4.
            args.optString(3, "");
            String appKey = args.optString(4, "");
            // The call order differs from the argument order: index 1 holds idcard and index 2
            // holds name.
            appAuth(isSecondAuth, name, idcard, appKey, callbackContext);
            return true;
        } else if (action.equals("getLiveCode")) {
            //获取活体检测码
            String appKey = args.optString(0, "");
            getLiveCode(appKey, callbackContext);
            return true;
        } else if (action.equals("getOCRInfo")) {
            //证件OCR识别
            int facingType = args.optInt(0, -1);
            String base64Image = args.optString(1, "");
            String appKey = args.optString(2, "");
            getOCRInfo(facingType, base64Image, appKey, callbackContext);
            return true;
        }  else if (action.equals("liveDetect")) {
            //活体检测
            String idcardNo = args.optString(0, "");
            String name = args.optString(1, "");
            String videoPath = args.optString(2, "");
            String validateData = args.optString(3, "");
            String appKey = args.optString(4, "");
            // Arguments arrive as idcard, name, video path, validate data, app key but are passed
            // in the method's own order.
            liveDetect(name, idcardNo, validateData, videoPath, appKey, callbackContext);
            return true;
        } else if (action.equals("oneVsOne")) {
            //单人1vs1
            String idcardNo = args.optString(0, "");
            String name = args.optString(1, "");
            String faceImage = args.optString(2, "");
            String appKey = args.optString(3, "");
            String requestId = args.optString(4, "");
            oneVsOne(name, idcardNo, requestId, faceImage, appKey, callbackContext);
            return true;
        }

        // An unknown action returns false without sending any callback.
        return false;
    }



    private void initHYAuthSdk(String url, String appId, String key, final CallbackContext callbackContext) {
        // All three strings must be non-empty; otherwise the parameter-error callback (code -1,
        // ERROR status) is sent and the SDK is untouched. The activity's package name is added to
        // the config.
        if (url.length() > 0 && appId.length() > 0 && key.length() > 0) {
            AuthConfig authConfig = new AuthConfig(url, appId, key, cordova.getActivity().getPackageName());
            // The outcome is reported through authSDKInitResultBack rather than a return value.
            AuthSDKApi.init(cordova.getActivity(), authConfig, new AuthSDKCallback() {
                @Override
                public void authSDKInitResultBack(boolean result, String errMsg) {
                    try {
                        JSONObject callbackdata = new JSONObject();
                        // Success maps to errorcode "0", failure to "-1" with the SDK's message;
                        // both go out with OK status.
                        if (result) {
                            callbackdata.put("errorcode","0");
                            callbackdata.put("errormsg","成功");
                        } else {
                            callbackdata.put("errorcode","-1");
                            callbackdata.put("errormsg",errMsg);
                        }
                        sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                    } catch (JSONException e) {
                        // A JSON failure is only printed, leaving the JavaScript callback without
                        // a reply; the other callbacks below do the same.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            sendParamErrorCallback(callbackContext);
        }
    }

    private void appAuth(int isSecondAuth, String name, String idcard, String appKey, final CallbackContext callbackContext) {
        // Only the auth flag and app key are checked; an empty idcard or name is passed to the SDK
        // as is.
        if (isSecondAuth == -1 || appKey.length() <= 0) {
            sendParamErrorCallback(callbackContext);
            return;
        }
        IdentityInfo identityInfo = new IdentityInfo(idcard, name);
        // The flag is true only for 1; any other value except the rejected -1, such as 0 or 2,
        // passes false.
        AuthSDKApi.AuthMethod.appAuth(identityInfo, appKey, isSecondAuth==1, new IdentityManager.IdentityManagerCallback() {
            @Override
            public void onGetIdentityInfo(boolean 识别结果, IdentityActionImpl.Base callbackInfo) {
                try {
                    JSONObject callbackdata = new JSONObject();
                    if (识别结果) {
                        // On success the callback info is cast to the Appauth result type, and
                        // null strings become "" so every key is present.
                        IdentityActionImpl.Appauth appAuth = (IdentityActionImpl.Appauth) callbackInfo;
                        callbackdata.put("errorcode","" + appAuth.errorcode);
                        callbackdata.put("errormsg",(appAuth.errormsg==null)?"":appAuth.errormsg);
                        JSONObject data=new JSONObject();
                        data.put("sceneID",(appAuth.sceneID==null)?"":appAuth.sceneID);
                        data.put("sceneName",(appAuth.sceneName==null)?"":appAuth.sceneName);
                        data.put("token",(appAuth.token==null)?"":appAuth.token);
                        callbackdata.put("data",data);
                    } else {
                        // On failure only code and message are sent, with no data object; with
                        // org.json a null message leaves the errormsg key out.
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",callbackInfo.errormsg);
                    }
                    sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getLiveCode(String appKey, final CallbackContext callbackContext) {
        // An empty app key is the only rejection here.
        if (appKey.length() <= 0) {
            sendParamErrorCallback(callbackContext);
            return;
        }
        AuthSDKApi.AuthMethod.getLiveCode(appKey, new IdentityManager.IdentityManagerCallback() {
            @Override
            public void onGetIdentityInfo(boolean 识别结果, IdentityActionImpl.Base callbackInfo) {
                try {
                    JSONObject callbackdata = new JSONObject();
                    if (识别结果) {
                        // The liveness code is sent as data.validate_data; that key name matches
                        // the validateData argument liveDetect reads at index 3.
                        IdentityActionImpl.LiveCode liveCode = (IdentityActionImpl.LiveCode) callbackInfo;
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",(callbackInfo.errormsg==null)?"":callbackInfo.errormsg);
                        JSONObject data=new JSONObject();
                        data.put("validate_data",liveCode.liveCode);
                        callbackdata.put("data",data);
                    } else {
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",callbackInfo.errormsg);
                    }
                    sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getOCRInfo(int facingType, String base64Image, String appKey, final CallbackContext callbackContext) {
        // Rejects a facing type of -1, which is also the value for a missing argument, and an
        // empty image or app key.
        if (facingType == -1 || appKey.length() <= 0 || base64Image.length() <= 0) {
            sendParamErrorCallback(callbackContext);
            return;
        }

        // A string that does not decode to a bitmap gets errorcode -2 with ERROR status before any
        // SDK call.
        Bitmap bitmap = Base64Utils.base64ToBitmap(base64Image);
        if(bitmap==null){
            sendErrorCallback(callbackContext,"-2","图片解析失败");
            return;
        }
        // The facing flag is remapped for the SDK: 1 becomes 0 and any other accepted value
        // becomes 1, so 0 and 2 both send 1.
        AuthSDKApi.AuthMethod.getOcrInfo(bitmap, facingType == 1 ? 0 : 1, appKey, new IdentityManager.IdentityManagerCallback() {
            @Override
            public void onGetIdentityInfo(boolean 识别结果, IdentityActionImpl.Base callbackInfo) {
                try {
                    JSONObject callbackdata = new JSONObject();
                    if (识别结果) {
                        IdentityActionImpl.OcrInfo ocrInfo = (IdentityActionImpl.OcrInfo) callbackInfo;
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",(callbackInfo.errormsg==null)?"":callbackInfo.errormsg);
                        JSONObject data=new JSONObject();
                        // OCR fields are renamed for JavaScript (IDcard, name, IDcard_address,
                        // authority, valid_date), each defaulting to "" when null.
                        data.put("IDcard",(ocrInfo.idcard==null)?"":ocrInfo.idcard);
                        data.put("name",(ocrInfo.name==null)?"":ocrInfo.name);
                        data.put("IDcard_address",(ocrInfo.idcard_address==null)?"":ocrInfo.idcard_address);
                        data.put("authority",(ocrInfo.authority==null)?"":ocrInfo.authority);
                        data.put("valid_date",(ocrInfo.valid_date==null)?"":ocrInfo.valid_date);
                        callbackdata.put("data",data);
                    } else {
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",callbackInfo.errormsg);
                    }
                    sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void liveDetect(String name, String idcardNo, String validateData, String videoPath, String appKey, final CallbackContext callbackContext) {
        // All five strings are required to be non-empty.
        if (idcardNo.length() <= 0 || name.length() <= 0 || validateData.length() <= 0 || videoPath.length() <= 0 || appKey.length() <= 0) {
            sendParamErrorCallback(callbackContext);
            return;
        }

        IdentityInfo identityInfo = new IdentityInfo(idcardNo, name);
        // The SDK receives the validate data before the video path.
        AuthSDKApi.AuthMethod.liveDetect(identityInfo, validateData,videoPath, appKey, new IdentityManager.IdentityManagerCallback() {
            @Override
            public void onGetIdentityInfo(boolean 识别结果, IdentityActionImpl.Base callbackInfo) {
                try {
                    JSONObject callbackdata = new JSONObject();
                    // Liveness returns no data object; the two branches differ only in that
                    // success replaces a null message with "".
                    if (识别结果) {
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",(callbackInfo.errormsg==null)?"":callbackInfo.errormsg);
                    } else {
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",callbackInfo.errormsg);
                    }
                    sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void oneVsOne(String name, String idcardNo, String requestID, String faceImage, String appKey, final CallbackContext callbackContext) {
        // requestID is not checked and may be ""; the face image must decode like the OCR image,
        // with -2 on failure.
        if (idcardNo.length() <= 0 || name.length() <= 0 || faceImage.length() <= 0 || appKey.length() <= 0) {
            sendParamErrorCallback(callbackContext);
            return;
        }
        Bitmap bitmap = Base64Utils.base64ToBitmap(faceImage);
        if(bitmap==null){
            sendErrorCallback(callbackContext,"-2","图片解析失败");
            return;
        }
        IdentityInfo identityInfo = new IdentityInfo(idcardNo, name);
        AuthSDKApi.AuthMethod.OneVsOne(identityInfo, requestID, bitmap, appKey, new IdentityManager.IdentityManagerCallback() {
            @Override
            public void onGetIdentityInfo(boolean 识别结果, IdentityActionImpl.Base callbackInfo) {
                try {
                    JSONObject callbackdata = new JSONObject();
                    if (识别结果) {
                        // The success result carries only a token, sent as data.token.
                        IdentityActionImpl.OneVsOneCode oneVsOneCode = (IdentityActionImpl.OneVsOneCode) callbackInfo;
                        JSONObject data=new JSONObject();
                        data.put("token",oneVsOneCode.token);
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",(callbackInfo.errormsg==null)?"":callbackInfo.errormsg);
                        callbackdata.put("data",data);
                    } else {
                        callbackdata.put("errorcode","" + callbackInfo.errorcode);
                        callbackdata.put("errormsg",callbackInfo.errormsg);
                    }
                    sendCallback(callbackContext, PluginResult.Status.OK,callbackdata);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
