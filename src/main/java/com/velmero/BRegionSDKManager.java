/*
 * Checks that the app was launched with an encoded "info" payload, then requests an access token
 * from a configured server and reports the outcome to a listener. Calls go in this order:
 * getInstance, init with an Activity, registerAccessStateListener (which parses the Activity's
 * launching Intent through initData), then connect (which posts the form request through
 * GetAccessToken). initData and setError share the code field, and a negative value blocks
 * connect. The result map holds the decoded payload without its identity keys and is merged with
 * the server's reply before onComplete.
 */
package com.velmero;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.velmero.net.GetAccessToken;
import com.velmero.utils.AnalysisUtils;
import com.velmero.utils.SignatureUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * @Description BRegion SDK管理类
 */

public class BRegionSDKManager {

    private String TAG = BRegionSDKManager.class.getSimpleName();
    private static final int ERROR_INIT = -1;//初始化参数传值异常
    private static final int ERROR_FAIL = -2;
    private static final int ERROR_CATCH = -3;

    /**
     * Lazily created shared instance; getInstance is the only place here that assigns it.
     */
    static BRegionSDKManager manager;

    //包名
    private String package_name;

    private Map<String, Object> map;
    /**
     * Reused across launches: cleared on each decode and later filled with the server reply.
     */
    private HashMap<String, Object> result = new HashMap<>();
    //签名
    private String signature;
    //授权验证后返回到客户端的半成品验证码（授权码
    private String authenticationCode;

    private String secret_key;
    private Activity ctx;

    /**
     * Starts at 0. setError stores a negative value, successful validation sets 1, and connect
     * proceeds only while it is at least 0.
     */
    private int code;

    private SSLSocketFactory factory;


    /**
     * Holds only the path until initData prefixes it with server_ip.
     */
    private String PLATFORM = "/bomp/auth/get_access_token";
    /**
     * Static, so the value from the last decoded payload is what every instance's getAppId
     * returns.
     */
    private static String app_id;
    private String client_version;
    private String server_ip;

    public String getAppId(){
        return app_id;
    }

    /**
     * @return BRegionSDKManager 单例实例
     */
    public static BRegionSDKManager getInstance() {
        if (manager == null) {
            manager = new BRegionSDKManager();
        }

        return manager;
    }

    public void init(Context ctx, String server_ip, String secret_key, String client_version) {

        // Fails when init runs on an instance built with new before getInstance was ever called.
        if (manager == null) {
            throw new IllegalStateException("出错了，请调用UMSDKManager.getInstance().init(Context)方法！");
        }

        if (ctx == null) {
            throw new IllegalArgumentException("出错了，参数Context不能为空！");
        }

        if (TextUtils.isEmpty(server_ip)) {
            throw new IllegalArgumentException("出错了，参数http不能为空！");
        }

        if (secret_key == null) {
            throw new IllegalArgumentException("出错了，参数secretKy不能为空！");
        }
        if (TextUtils.isEmpty(client_version)) {
            throw new IllegalArgumentException("出错了，客户端版本不能为空！");
        }
        // The Activity is needed later for its launching Intent and for its package metadata.
        if (!(ctx instanceof Activity)) {
            throw new IllegalArgumentException("出错了，参数类型必须是Activity的Context！");
        }
        this.client_version = client_version;
        this.ctx = (Activity) ctx;
        this.secret_key = secret_key;
        this.server_ip = server_ip;
    }

    public void setData(Intent intent) {
        initData(intent);
    }

    void initData(Intent intent) {

            String info = intent.getStringExtra("info");
            if (info == null) {
                setError(ERROR_INIT, "非法进入");
            } else {
                result.clear();
                //解码
                String decodedString = new String(Base64.decode(info, Base64.DEFAULT));
                map = (Map<String, Object>) AnalysisUtils.getValue(decodedString);

                // result keeps every payload entry except the three identity keys removed below.
                // Those go into fields and into the request form instead.
                result.putAll(map);

                result.remove("authentication_code");
                result.remove("app_id");
                result.remove("bundle_id");
                //包名
                package_name = (String) map.get("bundle_id");
                //授权码
                authenticationCode = (String) map.get("authentication_code");
                app_id = (String) map.get("app_id");

                String localAppId = "";
                try {
                    // The expected app id comes from the host app's manifest meta-data under the
                    // key BRegionAPPID.
                    ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                    localAppId = applicationInfo.metaData.getString("BRegionAPPID");
                } catch (PackageManager.NameNotFoundException e) {
                    setError(ERROR_INIT, "操作非法,读取本地appid非法！");
                    e.printStackTrace();
                }

                // Checks run in this order and stop at the first failure, each reported through
                // setError with ERROR_INIT; only a full pass sets code to 1.
                if(TextUtils.isEmpty(package_name)){
                    setError(ERROR_INIT, "操作非法,应用包名不正确！");
                }else if(TextUtils.isEmpty(localAppId)){
                    setError(ERROR_INIT, "操作非法,本地appid不正确！");
                }else if(TextUtils.isEmpty(app_id)){
                    setError(ERROR_INIT, "操作非法,应用appid不正确！");
                }else if(!TextUtils.equals(localAppId, app_id)){
                    setError(ERROR_INIT, "操作非法,appid验证失败！");
                }else if(TextUtils.isEmpty(authenticationCode)){
                    setError(ERROR_INIT, "操作非法,认证代码有误！");
                }else {
                    signature = SignatureUtils.parseSignature(ctx, package_name);
                    // An empty result or the literal "signature" is kept as is; any other value is
                    // URL-encoded as UTF-8.
                    if (!TextUtils.isEmpty(signature) && !signature.equals("signature")) {
                        try {
                            signature = URLEncoder.encode(signature, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!PLATFORM.contains(server_ip)) {
                        PLATFORM = server_ip + PLATFORM;
                    }
                    code = 1;
                }
            }

    }

    void setError(int code, String error) {
        this.code = code;
        // With no listener the error is only recorded in code.
        if (mAccessStateListener != null)
            mAccessStateListener.onError(code, error);
    }

    /**
     * Each form value is concatenated with an empty string, so a field never set is sent as the
     * text null.
     */
    void httpClient() {
        //创建请求体

        RequestBody body = new FormBody.Builder()
                .add("code", "" + authenticationCode)
                .add("app_id", "" + app_id)
                .add("secret_key", "" + secret_key)
                .add("client_type", "Android")
                .add("bundle_id", "" + package_name)
                .add("client_version", "" + client_version)
                .add("signature", "" + signature)
                .build();
        String url = PLATFORM;
        if (url.regionMatches(true, 0, "http:", 0, 5)) {
            url = "https:" + url.substring(5);
        }

        // Created on the calling thread, so replies sent from OkHttp's background thread are
        // handled on that thread's Looper.
        GetAccessToken getAccessToken = new GetAccessToken(url, body, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mAccessStateListener == null)
                    return;
                // A negative what is a transport or parse failure carrying text. Zero is the
                // server's ret for success, carrying a map. Any other value is a server ret whose
                // map supplies ret and msg.
                if (msg.what < 0) {
                    if (msg.obj != null)
                        mAccessStateListener.onError(msg.what, (String) msg.obj);
                    else
                        mAccessStateListener.onError(msg.what, "网络请求失败");
                } else if (msg.what == 0) {
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // The reply map, which may hold access_token, ret and msg, is added on top of
                    // the payload entries.
                    result.putAll(map);
                    mAccessStateListener.onComplete(result);
                } else {
                    if (msg.obj != null && msg.obj instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        mAccessStateListener.onError((Integer) map.get("ret"), (String) map.get("msg"));
                    } else
                        mAccessStateListener.onError(msg.what, "网络请求失败");
                }
            }
        });
        getAccessToken.execute(true);
    }


    public void registerAccessStateListener(AccessStateListener accessStateListener) {
        this.mAccessStateListener = accessStateListener;
        // Registering is what triggers payload validation, so errors from initData reach this
        // listener.
        if (mAccessStateListener != null) {

            Intent in = ctx.getIntent();
            if(in!=null){
                initData(in);
            }
        }

    }

    public void connect() {
        // A listener is required because the reply is delivered only through it.
        if (code >= 0 && mAccessStateListener != null) {
            httpClient();
        }
    }

    public void unRegisterAccessStateListener() {
        // Replies that arrive later are dropped by the handler's null check.
        this.mAccessStateListener = null;

    }

    public interface AccessStateListener {

        public void onComplete(HashMap<String, Object> result);

        public void onError(int code, String error);
    }

    AccessStateListener mAccessStateListener;


    public javax.net.ssl.SSLSocketFactory getCustomizedSSLSocketFactory() {
        if (factory == null) {
            initCustomizedSSLSocketFactory();
        }
        return null;
    }


    private void initCustomizedSSLSocketFactory() {


    }


    /*
     * 返回BRegion主页
     */
    public static void backToBUP(Context context){
        try {
            Uri uri = Uri.parse("region://main.app");
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            intent1.setData(uri);
            PackageManager pm = context.getPackageManager();
            // startActivity runs only when resolveActivity finds an activity for the region URI;
            // otherwise nothing happens.
            ComponentName cn = intent1.resolveActivity(pm);
            if(cn != null)
                context.startActivity(intent1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
