/*
 * Posts a form body to the token URL and turns each outcome into a Message for the supplied
 * Handler. Failures carry what -2 and the exception text. Parsed replies carry what equal to the
 * server's ret and a map of ret, msg and, when present, access_token.
 */
package com.velmero.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessToken extends BaseProtocol{

    private Handler handler;
    private String url;/*Post Url*/
    private RequestBody body;/*请求BODY*/

    public GetAccessToken(String url,RequestBody body,Handler handler) {
    this.url = url;
    this.body = body;
    this.handler = handler;
    }

    @Override
    protected RequestBody getRequestBody() {
        return body;
    }

    @Override
    String getUrl() {
        return url;
    }

    @Override
    void onReqFailure(Response response, final Exception e) {
        Message message = new Message();
        message.what = -2;// 错误类型
        if (e != null) {
            message.obj = e.toString();// 错误提示
        }
        // sendMessage hands the message to the Handler's own thread, moving it off OkHttp's
        // callback thread.
        handler.sendMessage(message);
    }

    @Override
    void onReqSuccess(Response response) {
        Message msg = new Message();
        // Stays -2 if the body cannot be read or parsed, so the manager treats the reply as a
        // failure.
        msg.what = -2;// 错误类型
        try {
            JSONObject jsonObj = new JSONObject( response.body().string());
            String access_token = jsonObj.optString("access_token");
            // optInt yields 0 when ret is absent, which the manager reads as success.
            int code = jsonObj.optInt("ret");
            String errorMsg = jsonObj.optString("msg");

            Map map = new HashMap<>();
            map.put("ret", code);
            map.put("msg", errorMsg);
            msg.what = code;
            // access_token is added only when it is non-empty; ret and msg are always present.
            if (!TextUtils.isEmpty(access_token)) {
                map.put("access_token", access_token);
            }
            msg.obj = map;
        } catch (JSONException e) {
            e.printStackTrace();
            if (e != null) {
                msg.obj = e.toString();// 错误提示
            }
        }catch (IOException e){
            e.printStackTrace();
            if (e != null) {
                msg.obj = e.toString();// 错误提示
            }
        }
        handler.sendMessage(msg);
    }
}
