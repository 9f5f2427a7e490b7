/*
 * Dispatches three JavaScript actions to native Android work: a QR scan activity, a background
 * location-upload service and a liveness-check activity. Each action except the permission path
 * stores its CallbackContext in the single jsCallback field before starting work, so results that
 * arrive later through onActivityResult or onRequestPermissionResult go to the most recent caller.
 * The location path writes the on/off flag, interval and upload URL into default
 * SharedPreferences. It then either asks for location permissions and resumes in
 * onRequestPermissionResult, or starts the service at once. A successful liveness result becomes a
 * JSON object of Base64 strings, one per image key.
 */
package org.apache.cordova.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cn.bingoogolapple.qrcode.zbar.ui.ZbarScanActivity;

import com.cyrelio.read.client.R;
import com.cyrelio.read.client.service.LocationUpdateService;
import com.megvii.livenesslib.LivenessActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonPlugin extends CordovaPlugin{

    /**
     * Request code that ties the location permission request to its result in
     * onRequestPermissionResult.
     */
    private static final int REQUEST_CODE=100001;
    /**
     * Holds one callback only: a second action started before the first one's result arrives
     * replaces it.
     */
    private CallbackContext jsCallback;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stays false for unknown actions and for argument errors, which Cordova treats as an
        // unhandled action.
        boolean hasComplete=false;
        if(action.equals("qrcode")){
            if(args.length()<2){
                sendCallBack("参数不正确",null,callbackContext);
            }else{
                // Each flag becomes a boolean extra that is true only for 1, so [1,0] sets
                // hiddenExchange true and hiddenImportPhoto false.
                int hiddenExchange=args.getInt(0);
                int hiddenImportPhoto=args.getInt(1);
                zbar(callbackContext,hiddenExchange,hiddenImportPhoto);
                hasComplete=true;
            }
        }else if(action.equals("uploadMyLocation")){
            // The on/off flag is saved before the argument count is checked, so open=1 with fewer
            // than three args still stores true while an error is sent.
            boolean open=args.getInt(0)==1;
            final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(cordova.getActivity().getApplicationContext());
            // Keys are prefixed with the package name, for example <package>_loc_service, and
            // commit() writes synchronously.
            defaultSharedPreferences.edit().putBoolean(cordova.getActivity().getPackageName() + "_loc_service", open).commit();
            if(open){
                if(args.length()<3){
                    sendCallBack("参数不正确",null,callbackContext);
                    return hasComplete;
                }else {//只有开启时需要判断参数
                    int interval = args.getInt(1);
                    String url = args.getString(2);
                    // Interval and URL are stored before any permission handling, so they are
                    // already saved whenever uploadMyLocation starts the service, now or after a
                    // grant.
                    defaultSharedPreferences.edit().putInt(cordova.getActivity().getPackageName() + "_loc_time", interval).putString(cordova.getActivity().getPackageName() + "_loc_url", url).commit();
                    // When a prompt is needed, the flow continues in onRequestPermissionResult
                    // rather than here.
                    if (needsToAlertForRuntimePermission()){
                        requestPermission();//获取相关权限
                    }else{
                        uploadMyLocation(callbackContext);//上传自己的坐标
                    }
                }
            }else{
                // Turning off only stops the service; the saved interval and URL stay in
                // preferences.
                Intent intent = new Intent(cordova.getActivity(), LocationUpdateService.class);
                cordova.getActivity().stopService(intent);
            }
            hasComplete=true;
        }else if(action.equals("livenessCheck")){//活体检测
            if(args.length()<1){
                sendCallBack("参数不正确",null,callbackContext);
            }else{
                String  detectionTypes=args.getString(0);
                livenessCheck(callbackContext,detectionTypes);
                hasComplete=true;
            }
        }
        return hasComplete;
    }

    /**
     * Uses request code 111, which onActivityResult matches to send the scan text or an error.
     */
    private void zbar(CallbackContext jsCallback,int hiddenExchange,int hiddenImportPhoto) {
        this.jsCallback=jsCallback;
        Intent intent = new Intent(cordova.getActivity(), ZbarScanActivity.class);
        intent.putExtra("hiddenExchange",hiddenExchange==1);
        intent.putExtra("hiddenImportPhoto",hiddenImportPhoto==1);
        cordova.startActivityForResult(this, intent, 111);
    }

    private void uploadMyLocation(CallbackContext callbackContext) {
        this.jsCallback=callbackContext;
        //开启后台上传位置
        cordova.getActivity().startService(new Intent(cordova.getActivity(), LocationUpdateService.class));
        // Success is reported once startService is called, not after any location has been
        // uploaded.
        sendCallBack("",callbackContext,null);

    }

    /**
     * The detection types string is passed through unchanged, and the result returns on request
     * code 210.
     */
    private void livenessCheck(CallbackContext jsCallback,String detectionTypes) {
        this.jsCallback=jsCallback;
        Intent intent = new Intent(cordova.getActivity(), LivenessActivity.class);
        intent.putExtra("detection_types",detectionTypes);
        cordova.startActivityForResult(this, intent, 210);
    }

    /**
     * 判断是否需要权限提示
     */
    private boolean needsToAlertForRuntimePermission(){
        // Below API 23 permissions are granted at install time, so no runtime prompt is needed
        // there.
        return  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)//Android 6.0或更高
                &&
                (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION) || !cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION))//尚无权限
                ;
    }

    private void requestPermission(){
        // Only the missing permissions are requested, so the array holds one or two entries.
        ArrayList<String> permissionsToRequire =new ArrayList<String>();
        if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            permissionsToRequire.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!cordova.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            permissionsToRequire.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        String[] _permissionsToRequire = new String[permissionsToRequire.size()];
        _permissionsToRequire = permissionsToRequire.toArray(_permissionsToRequire);
        cordova.requestPermissions(this, REQUEST_CODE, _permissionsToRequire);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        if(requestCode==REQUEST_CODE){
            // One denial fails the whole request. The upload starts only when no result is denied,
            // which includes an empty grantResults array.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {//用户拒绝权限
                    sendCallBack("权限请求被拒绝",null,jsCallback);
                    return;
                }
            }
            uploadMyLocation(jsCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 111 || requestCode == 222 ) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK without a result extra, no callback is sent.
                if (intent.hasExtra("result")) {
                    String result = intent.getStringExtra("result");
                    sendCallBack(result,jsCallback,null);
                }
            } else {
                sendCallBack("扫描失败",null,jsCallback);
            }
        } else if (requestCode == 210) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle resultBundle = intent.getExtras();
                // RESULT_OK alone is not enough; the extras must also carry resultcode.
                if (resultBundle == null || !resultBundle.containsKey("resultcode")) { // 检测不通过或异常
                    sendCallBack("活体检测动作失败",null,jsCallback);
                    return;
                }
                int resultCode1 = resultBundle.getInt("resultcode");
                String keys = resultBundle.getString("image_keys");
                // Success needs resultcode equal to the verify_success resource id and a non-blank
                // comma-separated key list. For example, "a,image_env" yields a JSON object with
                // fields a and image_env.
                if (resultCode1 == R.string.verify_success && keys !=null && keys.trim().length() > 0){
                    // 活体检测成功；使用getByteArray(key)获取数据
                    String [] keyArray = keys.split(",");
                    JSONObject jsonObject=new JSONObject();
                    for(String k:keyArray){
                        // A key absent from the bundle gives null data, which is sent as an empty
                        // string.
                        byte[] data = resultBundle.getByteArray(k);
                        //环境图片时，保存png
                        try {
                            // Only the environment image is decoded and re-encoded as PNG; other
                            // keys are sent with their bytes as stored.
                            if("image_env".equals(k)) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                data=baos.toByteArray();
                            }
                            // NO_WRAP keeps each Base64 value on a single line without newline
                            // characters.
                            jsonObject.put(k,data==null?"":Base64.encodeToString(data,Base64.NO_WRAP));
                        } catch (JSONException e) {
                            // A failed put drops only that key; the loop goes on with the rest.
                            e.printStackTrace();
                        }
                    }
                    if(jsCallback!=null){
                        jsCallback.success(jsonObject);
                    }
                }else {// 活体检测失败
                    // Uses the activity's own failure text when present, otherwise a generic
                    // message.
                    String msg = resultBundle.getString("result");
                    if (TextUtils.isEmpty(msg)) {
                        msg = "活体检测动作失败";
                    }
                    sendCallBack(msg,null,jsCallback);
                }
            } else {
                sendCallBack("活体检测动作失败",null,jsCallback);
            }
        }
    }

    /**
     * A non-null successCallback wins, otherwise errorCallback gets the message; callers pass null
     * in the other slot to choose the outcome, and two nulls send nothing.
     */
    private void sendCallBack(String msg,CallbackContext successCallback,CallbackContext errorCallback){
        if(successCallback!=null){
            successCallback.success(msg);
        }else if(errorCallback!=null){
            errorCallback.error(msg);
        }
    }
}
