/*
 * Exposes two actions to JavaScript for a region SDK: init configures and connects the SDK and
 * reports access results through a registered listener, and getToken replies from the map held in
 * App.BRegionMap. Neither method carries ThreadMode, so both run on the thread that called
 * execute. The server URL and secret key live in fields, so a later init with fewer arguments
 * reuses the earlier values.
 */
package org.apache.cordova.bregion;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.velmero.BRegionSDKManager;
import com.cyrelio.read.client.App;
import com.cyrelio.read.client.region.BRegionManagerActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.AbstractCordovaPlugin;
import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class BRegionPlugin extends AbstractCordovaPlugin {

    /**
     * Set from init arguments 0 and 1 and kept between calls; null until supplied.
     */
    String serverUrl=null;
    String secretKey=null;

    public void getToken(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Map map = App.BRegionMap;
        // A null map sends App.BRegionError as the message with code -1.
        if (map == null) {
            sendErrorCallback(callbackContext, "" + App.BRegionError);
        } else {
            String access_token = (String) map.get("access_token");
            String model_code = (String) map.get("model_code");
            Map pending = (Map) map.get("pending");
            Map message = (Map) map.get("message");
            Log.i(getServiceName(), "Success:" + map);
            // data repeats the access token alongside its own key.
            sendSuccessCallback(callbackContext, "access_token", access_token, "model_code", model_code, "data", access_token);
        }
    }

    public void init(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Any other host activity makes init return without sending any callback, so the
        // JavaScript side gets no reply.
        if (getActivity() instanceof BRegionManagerActivity == false) {
            return;
        }
        BRegionManagerActivity activity = (BRegionManagerActivity) getActivity();
        BRegionSDKManager regionSDKManager = activity.regionSDKManager;
        if(args.length()>0){
            serverUrl = args.getString(0);
        }
        if(args.length()>1){
            secretKey = args.getString(1);
        }
        PackageManager packageManager = activity.getPackageManager();
        String packageName = activity.getPackageName();
        if(args.length()>2){
            String appId = args.getString(2);
            try {
                ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Argument 2 is written as BRegionAPPID into the metadata bundle returned by
                // getApplicationInfo; any failure there, a null metaData bundle included, is only
                // logged.
                info.metaData.putString("BRegionAPPID", appId);
            } catch (Exception e) {
                Log.e(getServiceName(), "变更BRegionAPPID，error：" + appId);
            }
        }
        // Kept as the version if the package lookup throws.
        String versionName = "1.0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        } catch (Exception e) {
        }
        try{
            regionSDKManager = BRegionSDKManager.getInstance();
            regionSDKManager.init(activity,  serverUrl,secretKey, versionName);
        } catch (Exception e) {
            String errMsg = "Error:serverUrl=" + serverUrl+",secretKey="+secretKey+","+e.getMessage();
            sendErrorCallback(callbackContext, "-1", errMsg);
            Log.e(getServiceName(), "Error:serverUrl=" + serverUrl+","+e.getMessage());
            return;
        }
        // The listener is registered before connect is called; because sendCallback keeps the
        // callback open, every onComplete or onError can reach the same JavaScript callback.
        regionSDKManager.registerAccessStateListener(new BRegionSDKManager.AccessStateListener() {
                @Override
                public void onComplete(HashMap<String, Object> hashMap) {
                    String access_token = (String) hashMap.get("access_token");
                    String model_code = (String) hashMap.get("model_code");
                    Map pending = (Map) hashMap.get("pending");
                    Map message = (Map) hashMap.get("message");
                    Log.i(getServiceName(), "Success:" + hashMap);
                    sendSuccessCallback(callbackContext, "access_token", access_token, "model_code", model_code, "data", access_token);
                }

                @Override
                public void onError(int resultCode, String des) {
                    // The SDK's integer result code becomes the errorcode string.
                    sendErrorCallback(callbackContext, "" + resultCode, des);
                    Log.e(getServiceName(), "Error:" + resultCode + "," + des);
                }
            });
        regionSDKManager.connect();
    }

}
