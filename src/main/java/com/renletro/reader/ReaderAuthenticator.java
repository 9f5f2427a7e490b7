package com.renletro.reader;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;
import com.renletro.crypto.TripleDes;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 读卡SDK接入认证：认证服务器颁发令牌，解码服务器凭令牌登录
 */
public enum ReaderAuthenticator {

    INSTANCE;

    /** 认证服务端口 */
    public static int authPort;

    /** 认证服务器：域名 -> 缓存的地址 */
    public static Map<String, String> authServers = new LinkedHashMap<String, String>();

    private String cipherKey = "";

    /**
     * 向认证服务器申请令牌
     *
     * @param mi 接入信息
     * @return 0认证通过（令牌存入mi），其它为认证服务器返回的错误码，-1无应答
     */
    public int authenticate(ManagerInfo mi) {
        cipherKey = mi.key();
        try {
            JSONObject json = new JSONObject();
            json.put("ACCESS_ACCOUNT", mi.accessAccount());
            json.put("ACCESS_PASSWORD", mi.accessPassword());
            json.put("ACCESS_ID", mi.key());
            json.put("APP_ID", mi.appid());
            json.put("DEVICE_SN", mi.deviceSn());
            json.put("BUSI_SERIAL", GuidUtils.getInstance().getCurrentId().replace("-", ""));
            String body = URLEncoder.encode(TripleDes.encrypt(json.toString(), getCipherKey()), "UTF-8");
            HttpResponse response = HttpClient.INSTANCE.requestWithFallback(authPort,
                    "/idreader/call.do?action=auth", body);
            if (response == null || response.body() == null) {
                return -1;
            }
            JSONObject ret = new JSONObject(response.body());
            int code = ret.getInt("AUTH_CODE");
            Logger.log("ReaderAuth", "auth: " + code + " " + ret.optString("MESSAGE"));
            if (code == 0) {
                mi.token(ret.optString("TOKEN"));
            }
            return code;
        } catch (Exception e) {
            Logger.log("ReaderAuth", "auth", e);
            return -1;
        }
    }

    /**
     * 凭令牌登录解码服务器
     *
     * @return 解码服务器返回的状态码，0登录成功
     */
    public int authenticateOverBluetooth(Connection conn, ManagerInfo mi) throws IOException {
        JsonPacket login = new JsonPacket()
                .put("ACCESS_ACCOUNT", mi.accessAccount())
                .put("ACCESS_PASSWORD", mi.accessPassword())
                .put("TOKEN", mi.token())
                .put("DEVICE_SN", mi.deviceSn())
                .put("APP_ID", mi.appid())
                .put("SIGN_RANDOM", mi.getSerialNumber());
        login.setCommand((byte) 0x01);
        conn.send(login);
        Packet reply = conn.read();
        if (!(reply instanceof JsonPacket) || ((JsonPacket) reply).getCode() == null) {
            return -3;
        }
        return ((JsonPacket) reply).getCode();
    }

    /**
     * @return 上报数据的加密密钥（最近一次认证的接入密钥）
     */
    public String getCipherKey() {
        return cipherKey;
    }
}
