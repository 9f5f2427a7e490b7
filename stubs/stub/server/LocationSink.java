// Stand-in for the location server that LocationUpdateService posts to (the url given to uploadMyLocation), on
// http://127.0.0.1:18080: it records and prints the body of each POST and answers 200 with the count received.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationSink {

    public static final int PORT = 18080;

    /** The bodies received, oldest first. */
    public static final List<String> bodies = new CopyOnWriteArrayList<>();

    private static HttpServer server;

    /** Starts the sink on http://127.0.0.1:port (0: a free port; PORT for the start console), once; gives its port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            return server.getAddress().getPort();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", LocationSink::receive);
        server.start();
        System.out.println("[stub] location sink on http://127.0.0.1:" + server.getAddress().getPort());
        return server.getAddress().getPort();
    }

    private static void receive(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            System.out.println("[stub] location sink " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + body);
            byte[] reply = ("{\"received\":" + bodies.size() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }
}
