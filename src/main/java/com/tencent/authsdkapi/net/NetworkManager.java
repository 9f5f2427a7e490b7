package com.tencent.authsdkapi.net;

import android.util.Log;

import com.tencent.authsdkapi.config.IdentifySDKConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 网络请求管理：GET 取配置，POST 调用接口（serverUrl?method=xx&sig=xx）
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";
    private static final int TIME_OUT = 30000;

    private static NetworkManager sInstance = null;

    private NetworkManager() {
    }

    /**
     * 获取单例
     *
     * @return NetworkManager 单例
     */
    public static NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    /**
     * POST 请求
     *
     * @param postData  请求体（k=v&k=v）
     * @param method    接口名
     * @param userAgent UA
     * @param sig       签名
     * @return 应答，失败时为null
     */
    public JSONObject SendRequest(String postData, String method, String userAgent, String sig) {
        HttpURLConnection conn = null;
        try {
            String url = IdentifySDKConfig.getAuthConfig().getServerUrl() + "?method=" + method
                    + "&sig=" + URLEncoder.encode(sig, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("User-Agent", userAgent);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(postData.getBytes("UTF-8"));
            }
            return readResponse(conn);
        } catch (Exception e) {
            Log.e(TAG, "SendRequest " + method + " error", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GET 请求
     *
     * @param params    查询参数
     * @param serverUrl 地址
     * @return 应答，失败时为null
     */
    public JSONObject sendGetRequest(String params, String serverUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl + "?" + params).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } catch (Exception e) {
            Log.e(TAG, "sendGetRequest " + serverUrl + " error", e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private JSONObject readResponse(HttpURLConnection conn) throws Exception {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "http " + conn.getResponseCode());
            return null;
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8"));
        }
    }
}
