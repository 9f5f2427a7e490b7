package com.cyrelio.read.client.region;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyrelio.read.client.App;
import com.velmero.BRegionSDKManager;

import java.util.HashMap;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova activity that joins the BRegion SDK: on start it exchanges the launch extra "info" for a token with the
 * server of config.xml (BRegionServerUrl, BRegionSecretKey) and keeps the result in App.BRegionMap / App.BRegionError.
 */
public class BRegionManagerActivity extends CordovaActivity {

    public BRegionSDKManager regionSDKManager;

    private boolean regionInit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        regionSDKManager = BRegionSDKManager.getInstance();
        String serverUrl = preferences.getString("BRegionServerUrl", null);
        String secretKey = preferences.getString("BRegionSecretKey", null);
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(secretKey)) {
            return;
        }
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            regionSDKManager.init(this, serverUrl, secretKey, versionName);
            regionInit = true;
            regionSDKManager.registerAccessStateListener(new BRegionSDKManager.AccessStateListener() {
                @Override
                public void onComplete(HashMap<String, Object> result) {
                    // a copy: the SDK clears its result on the next initData
                    App.BRegionMap = new HashMap<>(result);
                    App.BRegionError = null;
                }

                @Override
                public void onError(int code, String error) {
                    App.BRegionMap = null;
                    App.BRegionError = error;
                }
            });
            regionSDKManager.connect();
        } catch (Exception e) {
            // a bad SDK setting or a launch extra "info" that is not Base64 JSON
            App.BRegionMap = null;
            App.BRegionError = e.getMessage();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (regionInit) {
            regionSDKManager.setData(intent);
        }
    }

    @Override
    public void onDestroy() {
        regionSDKManager.unRegisterAccessStateListener();
        super.onDestroy();
    }
}
