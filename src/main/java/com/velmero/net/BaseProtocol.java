/*
 * Template for one OkHttp request. Subclasses supply the URL and an optional body and headers;
 * execute builds the Request and runs it either on the caller's thread or through OkHttp's queue.
 * Outcomes are reported through onReqSuccess or onReqFailure. A non-null body makes the request a
 * POST; otherwise it is sent as a GET. Each instance builds its own client with a TLS socket
 * factory.
 */
package com.velmero.net;

import android.text.TextUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @Description: http请求类
 */

public abstract class BaseProtocol {
    public String TAG = BaseProtocol.class.getSimpleName();

    abstract String getUrl();

    protected RequestBody getRequestBody() {
        return null;
    }

    private final OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(createSSLSocketFactory()).build();

    public Map<String, String> getHeaders() {
        return null;
    }

    public void execute(boolean isASync) {

        // An empty URL is reported as a failure with no response, and no request is made.
        if (TextUtils.isEmpty(getUrl())) {

            onReqFailure(null, new Exception("URL is invalid!"));
        } else {
            try {
                //Step 1:创建Request 对象
                Request.Builder builder = new Request.Builder();
                //Step 2:设置header信息
                Map<String, String> headerMap = getHeaders();
                if (headerMap != null && headerMap.size() > 0)
                    builder = builder.headers(Headers.of(headerMap));
                //Step 3:设置请求body体，创建Request对象
                Request mRequest;
                // getRequestBody is called twice here, so an override must return the same body
                // each time.
                if (getRequestBody() == null)
                    mRequest = builder.url(getUrl())
                            .build();
                else
                    mRequest = builder.url(getUrl())
                            .post(getRequestBody())
                            .build();

                // Asynchronous results arrive on an OkHttp worker thread through responseCallback;
                // synchronous ones arrive on the calling thread.
                if (isASync) {
                    //Step4:异步请求接口
                    client.newCall(mRequest).enqueue(responseCallback);

                } else {
                    //Step4:同步执行
                    Response response = client.newCall(mRequest).execute();
                    // Only 2xx statuses count as success; any other status passes the response to
                    // onReqFailure.
                    if (response != null && response.isSuccessful()) {
                        onReqSuccess(response);
                    } else {
                        onReqFailure(response, new Exception("Error,Request is failure!"));
                    }
                }
            } catch (Exception e) {
                // Any exception while building or running the request becomes a failure with no
                // response.
                onReqFailure(null, new Exception("Error,Request is failure!", e));
            }
        }
    }


    private Callback responseCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            onReqFailure(null, e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                onReqSuccess(response);
            } else {
                onReqFailure(response, new Exception("Response is not successful!"));
            }
        }
    };

    /*
        * 返回请求失败接口
        * */
    abstract void onReqFailure(Response response, final Exception e);

    /*
    * 返回请求成功接口
    * */
    abstract void onReqSuccess(Response response);

    private SSLSocketFactory createSSLSocketFactory() {

        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            //使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }
}
