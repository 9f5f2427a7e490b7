// Stand-in for the BRegion token server (sign-in service): POST /bomp/auth/get_access_token with the form of
// com.velmero.BRegionSDKManager. It issues a token computed from the request (the first 32 hex characters of
// SHA-256 of code|app_id|secret_key|bundle_id|signature) and refuses a blank code or secret_key, or a client_type
// other than Android, with a positive ret.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BRegionTokenServer {

    public static final int PORT = 18443;

    private static HttpsServer server;

    /**
     * Starts the server on https://127.0.0.1:18443, the port of config.xml, once. Another run on this machine may hold
     * the port for a while: it waits for it (60 s at most).
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        long end = System.currentTimeMillis() + 60000;
        while (server == null) {
            try {
                server = StubHttps.create(PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
        server.createContext("/bomp/auth/get_access_token", BRegionTokenServer::token);
        server.start();
        System.out.println("[stub] BRegion token server on https://127.0.0.1:" + PORT);
    }

    /** Stops the server and frees its port. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void token(HttpExchange exchange) {
        try {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply = new JSONObject();
            String refused = blank(form.get("code")) ? "code" : blank(form.get("secret_key")) ? "secret_key"
                    : !"Android".equals(form.get("client_type")) ? "client_type" : null;
            if (refused != null) {
                reply.put("ret", 1).put("msg", refused + "无效");
            } else {
                String token = sha256Hex(form.get("code") + "|" + form.get("app_id") + "|" + form.get("secret_key")
                        + "|" + form.get("bundle_id") + "|" + form.get("signature")).substring(0, 32);
                reply.put("ret", 0).put("msg", "ok").put("access_token", token);
            }
            System.out.println("[stub] BRegion token server: " + form + " -> " + reply);
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty() || "null".equals(value);
    }

    static Map<String, String> parseForm(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
