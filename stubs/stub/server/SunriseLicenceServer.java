// Stand-in for the Sunrise SDK licence server (HTTP POST /idreader/call.do?action=auth|resultUp|logup, body the
// URL-encoded 3DES of a JSON request). The licence is not granted here: every request is answered
// 200 {"AUTH_CODE":99,"MESSAGE":"99:认证失败"}. Each request is printed. 127.0.0.1 only.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunriseLicenceServer {

    private final HttpServer server;
    private final List<String> actions = new CopyOnWriteArrayList<>();

    /** @param port 0 for any free port */
    public SunriseLicenceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/idreader/call.do", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The actions requested so far. */
    public List<String> actions() {
        return actions;
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String action = query != null && query.startsWith("action=") ? query.substring(7) : "";
        int length = exchange.getRequestBody().readAllBytes().length;
        actions.add(action);
        System.out.println("licence stand-in: " + exchange.getRequestMethod() + " action=" + action + " (" + length
                + " bytes) -> AUTH_CODE 99");
        byte[] reply = "{\"AUTH_CODE\":99,\"MESSAGE\":\"99:认证失败\"}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
