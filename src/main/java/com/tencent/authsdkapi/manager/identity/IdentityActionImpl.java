/*
 * Turns the server's reply to one named identity API call into a result object and hands it to an
 * IdentityManager callback. The method string given at construction picks, in onRequestSuccess,
 * which decoder runs. Most decoders read errorcode and errormsg, and sometimes a nested JSON text
 * under "data", fill a Base or a subclass, and pass it through deliverIdentityInfo. Transport
 * failures and JSON parse failures report isSuccess false, with the server's code or a default
 * Base. The auth decoder also stores the token in IdentifySDKConfig before it reports.
 */
package com.tencent.authsdkapi.manager.identity;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.authsdkapi.callback.ActionCallback;
import com.tencent.authsdkapi.config.IdentifySDKConfig;
import com.tencent.authsdkapi.manager.IdentityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityActionImpl implements ActionCallback {

    /**
     * Must be non-null, because onRequestSuccess calls equals on it; it is fixed for the object's
     * life.
     */
    private String mMethod;
    private IdentityManager.IdentityManagerCallback mCallback;

    public IdentityActionImpl(String method, IdentityManager.IdentityManagerCallback callback) {
        this.mCallback = callback;
        this.mMethod = method;
    }

    @Override
    public void onRequestSuccess(JSONObject response) {
        // A method name that matches no branch runs no decoder, so the callback is not called at
        // all for it.
        if (mMethod.equals("api_auth")) {
            decodeAppauth(response);
        } else if (mMethod.equals("api_ocrinfo")) {
            decodeOcrinfo(response);
        } else if (mMethod.equals("updateidinfo")) {
            // This branch, and the relive and anti_attack ones, report success with a null struct,
            // so the callback has to accept null.
            deliverIdentityInfo(true, null);
        } else if (mMethod.equals("api_getlivecode")) {
            decodeGetLiveCode(response);
        } else if (mMethod.equals("api_relivedetectfour")) {
            decodeReliveDetectFour(response);
        } else if (mMethod.equals("api_livedetectfour")) {
            decodeliveDetectFour(response);
        } else if (mMethod.equals("sendsmsverifycode")) {
            decodeSendSMSVerifycode(response);
        } else if (mMethod.equals("confirmsmsverifycode")) {
            decodeConfirmSMSVerifycode(response);
        } else if (mMethod.equals("anti_attack_1vs1")){
            decodeHackAndCompare(response);
        } else if (mMethod.equals("checkidinfo")) {
            decodeCheckIDInfo(response);
        } else if (mMethod.equals("api_onevsone")) {
            decodeOneVsOne(response);
        }
    }

    @Override
    public void onRequestFail(int errCode, String msg, JSONObject response) {
        // The Base defaults are overwritten with the failure code and message; the raw response
        // object is not passed on.
        Base base = new Base();
        base.errorcode = errCode;
        base.errormsg = msg;
        deliverIdentityInfo(false, base);
    }

    private void decodeAppauth(JSONObject response) {
        try {
            String errdesc = response.getString("errormsg");
            int errno = response.getInt("errorcode");
            // getString throws if "data" is missing, which lands in the catch; the value is JSON
            // text that is parsed again below.
            String data = response.getString("data");

            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                String token = jsonObject.getString("token");

                String sceneID = jsonObject.optString("sceneID");
                String sceneName = jsonObject.optString("sceneName");

                // The token is stored globally before delivery, so it is already set when the
                // callback runs.
                IdentifySDKConfig.setAuthToken(token);

                Appauth result = new Appauth();
                result.token = token;
                result.errorcode = errno;
                result.errormsg = errdesc;

                result.sceneID = sceneID;
                result.sceneName = sceneName;
                deliverIdentityInfo(true, result);
            } else {
                // Empty data gives a default Base, errorcode -1 with the default message, and
                // isSuccess false.
                deliverIdentityInfo(false, new Base());
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverIdentityInfo(false, new Base());
        }
    }

    private void decodeOcrinfo(JSONObject response) {

        Log.e("Test", "decodeOcrinfo");
        // Unlike most decoders, data is read with optString, so a missing key gives "" and takes
        // the else branch instead of throwing.
        String data = response.optString("data");
        if (!TextUtils.isEmpty(data)) {
            try {
                String errdesc = response.getString("errormsg");
                int errno = response.getInt("errorcode");

                OcrInfo result = new OcrInfo();

                JSONObject dataObject = new JSONObject(data);
                // Each missing field becomes "" rather than null; note the JSON key is "IDcard"
                // while the field is idcard.
                result.idcard = dataObject.optString("IDcard", "");
                result.name = dataObject.optString("name", "");
                result.idcard_address = dataObject.optString("IDcard_address", "");
                result.authority = dataObject.optString("authority", "");
                result.valid_date = dataObject.optString("valid_date", "");
                result.errormsg = errdesc;
                result.errorcode = errno;

                deliverIdentityInfo(true, result);
            } catch (Exception e) {
                e.printStackTrace();
                deliverIdentityInfo(false, new Base());
            }
        } else {
            deliverIdentityInfo(false, new Base());
        }
    }

    private void decodeGetLiveCode(JSONObject response) {
        try {
            String errdesc = response.getString("errormsg");
            int errno = response.getInt("errorcode");
            String data = response.getString("data");

            if (!TextUtils.isEmpty(data)) {

                JSONObject jsonObject = new JSONObject(data);
                // getString throws if validate_data is absent, and the catch then reports false
                // with a default Base.
                String livecode = jsonObject.getString("validate_data");

                LiveCode result = new LiveCode();
                result.liveCode = livecode;
                result.errorcode = errno;
                result.errormsg = errdesc;
                deliverIdentityInfo(true, result);
            } else {
                deliverIdentityInfo(false, new Base());
            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverIdentityInfo(false, new Base());
        }
    }

    /**
     * The response body is ignored; only arrival matters.
     */
    private void decodeReliveDetectFour(JSONObject response) {
        deliverIdentityInfo(true, null);
    }

    /**
     * On the POST path, NetworkTask only calls onRequestSuccess when errorcode is 0, so base
     * normally carries 0 and the server message here.
     */
    private void decodeliveDetectFour(JSONObject response) {
        try {
            String errdesc = response.getString("errormsg");
            int errno = response.getInt("errorcode");
            Log.d("tollcc", "errorcode:" + errno + " " + "errormsg:" + errdesc);
            Base base = new Base();
            base.errormsg = errdesc;
            base.errorcode = errno;
            deliverIdentityInfo(true, base);
        } catch (JSONException e) {
            e.printStackTrace();
            deliverIdentityInfo(false, new Base());
        }

    }

    private void decodeSendSMSVerifycode(JSONObject response) {
        Base base = new Base();
        // The code and message are fixed values whatever the response holds.
        base.errorcode = 0;
        base.errormsg = "ok";
        deliverIdentityInfo(true, base);
    }

    private void decodeConfirmSMSVerifycode(JSONObject response) {
        Base base = new Base();
        base.errorcode = 0;
        base.errormsg = "ok";
        deliverIdentityInfo(true, base);
    }

    private void decodeHackAndCompare(JSONObject response) {
        deliverIdentityInfo(true, null);
    }

    /**
     * A missing errorcode or errormsg throws, and the catch reports false with a default Base.
     */
    private void decodeCheckIDInfo(JSONObject response) {
        try {
            Base base = new Base();
            String errdesc = response.getString("errormsg");
            int errno = response.getInt("errorcode");
            base.errorcode = errno;
            base.errormsg = errdesc;
            deliverIdentityInfo(true, base);
        } catch (JSONException e) {
            e.printStackTrace();
            deliverIdentityInfo(false, new Base());
        }
    }

    /**
     * Single exit for every result; with a null callback the result is silently dropped.
     */
    private void deliverIdentityInfo(boolean isSuccess, Base returnStruct) {
        if (mCallback != null) {
            mCallback.onGetIdentityInfo(isSuccess, returnStruct);
        }
    }
    private void decodeOneVsOne(JSONObject response){
        try{
            OneVsOneCode result = new OneVsOneCode();
            int errorcode = response.getInt("errorcode");
            String errormsg = response.getString("errormsg");
            result.errorcode = errorcode;
            result.errormsg = errormsg;
            // A missing "data" throws and reports false, but empty data still reports success with
            // token left null.
            String data = response.getString("data");
            if(!TextUtils.isEmpty(data)){
                JSONObject object = new JSONObject(data);
                String token = object.getString("token");
                result.token = token;
            }
            deliverIdentityInfo(true,result);

        }catch (JSONException e){
            e.printStackTrace();
            deliverIdentityInfo(false, new Base());
        }
    }
    /**
     * These defaults, -1 and a fixed network-error message, are what callers get from every decode
     * failure that delivers a new Base.
     */
    public static class Base {
        public int errorcode = -1;
        public String errormsg = "网络异常，请检查网络后重试";
    }

    public static class Appauth extends Base {
        public String token;
        public String sceneID;
        public String sceneName;
    }


    public static class OcrInfo extends Base {
        public String idcard;
        public String name;
        public String idcard_address;
        public String authority;
        public String valid_date;
    }

    public static class LiveCode extends Base {
        public String liveCode;
    }

    public static class OneVsOneCode extends Base{
        public String token;
    }
}
