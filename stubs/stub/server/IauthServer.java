// Stand-in for the Tencent identity ("iauth") server of com.tencent.authsdkapi, on https://127.0.0.1:18444.
// GET /config/webappconfig?appid=sdk_<appId> answers a config whose package is "sdk_<appId>", never this app's, so the
// SDK's package check refuses. POST <any path>?method=<method>&sig=<sig> with the form of AuthSDKApi answers each
// method from the request: tokens and live codes are hashes of the fields, images must decode (JPEG/PNG), the live
// code must be the one issued for the token. There is no OCR or face engine: OCR fields come back empty.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class IauthServer {

    public static final int PORT = 18444;

    private static HttpsServer server;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final Map<String, String> liveCodes = new ConcurrentHashMap<>();

    /** Starts the server on https://127.0.0.1:port (0: a free port; PORT for the start console), once; gives its port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = StubHttps.create(port);
        server.createContext("/", IauthServer::handle);
        server.start();
        System.out.println("[stub] iauth server on https://127.0.0.1:" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) {
        try {
            Map<String, String> query = split(exchange.getRequestURI().getRawQuery(), true);
            JSONObject reply;
            if (exchange.getRequestURI().getPath().equals("/config/webappconfig")) {
                reply = config(query.get("appid"));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> form = split(body, false);
                reply = call(query.get("method"), query.get("sig"), form);
            }
            System.out.println("[stub] iauth " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + " " + query + " -> " + reply);
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static JSONObject config(String appid) throws Exception {
        if (blank(appid)) {
            return new JSONObject().put("retcode", -1).put("retmsg", "appid无效");
        }
        JSONObject data = new JSONObject().put("projectName", appid).put("cooperationName", "").put("businessFlow", 0)
                .put("config", new JSONObject().put("pkgname", appid).toString());
        return new JSONObject().put("retcode", 0).put("retmsg", "ok").put("data", data);
    }

    private static JSONObject call(String method, String sig, Map<String, String> form) throws Exception {
        if (blank(sig)) {
            return refuse(1000, "sig无效");
        }
        if ("api_auth".equals(method)) {
            if (blank(form.get("appid")) || blank(form.get("uid"))) {
                return refuse(1001, "appid或uid无效");
            }
            String token = hash(form.get("appid"), form.get("uid"), form.get("ID"), form.get("name"), sig);
            tokens.add(token);
            String sceneID = form.get("sceneID") == null ? "" : form.get("sceneID");
            return ok(new JSONObject().put("token", token).put("sceneID", sceneID).put("sceneName", ""));
        }
        String token = form.get("token");
        if (token == null || !tokens.contains(token)) {
            return refuse(1002, "token无效");
        }
        switch (String.valueOf(method)) {
            case "api_getlivecode": {
                String code = String.format("%04d", Long.parseLong(token.substring(0, 8), 16) % 10000);
                liveCodes.put(token, code);
                return ok(new JSONObject().put("validate_data", code));
            }
            case "api_ocrinfo":
                if (!isImage(form.get("image_content"))) {
                    return refuse(1003, "图片无效");
                }
                return ok(new JSONObject().put("IDcard", "").put("name", "").put("IDcard_address", "")
                        .put("authority", "").put("valid_date", ""));
            case "api_livedetectfour":
                if (!String.valueOf(form.get("validate_data")).equals(liveCodes.get(token))) {
                    return refuse(1004, "验证码错误");
                }
                if (blank(form.get("video_content"))) {
                    return refuse(1005, "视频为空");
                }
                return new JSONObject().put("errorcode", 0).put("errormsg", "ok");
            case "api_onevsone": {
                if (!isImage(form.get("image2"))) {
                    return refuse(1003, "图片无效");
                }
                String next = hash(token, form.get("image2"));
                tokens.add(next);
                return ok(new JSONObject().put("token", next));
            }
            default:
                return refuse(1006, "method无效");
        }
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("errorcode", 0).put("errormsg", "ok").put("data", data);
    }

    private static JSONObject refuse(int code, String msg) throws Exception {
        return new JSONObject().put("errorcode", code).put("errormsg", msg);
    }

    private static boolean isImage(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    /** Splits k=v&k=v on '&' and the first '='; the query and the three encoded form fields are URL-decoded. */
    private static Map<String, String> split(String text, boolean decodeAll) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1);
                boolean encoded = decodeAll || key.equals("image_content") || key.equals("video_content") || key.equals("image2");
                map.put(key, encoded ? URLDecoder.decode(value, "UTF-8") : value);
            }
        }
        return map;
    }

    private static String hash(String... parts) throws Exception {
        return BRegionTokenServer.sha256Hex(String.join("|", parts)).substring(0, 32);
    }
}
