// Stands in for the Kaer reader firmware update server: on 127.0.0.1 it serves the update manifest
// (/update.json: {"version": version x 100, "file": url}) and the firmware file it names (/firmware.bin).
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class KaerFirmwareServer implements AutoCloseable {
    private final HttpServer server;

    /** @param version the firmware version x 100; firmware: its bytes */
    public KaerFirmwareServer(int port, int version, byte[] firmware) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/update.json", exchange -> {
            String manifest = "{\"version\":" + version + ",\"file\":\"http://127.0.0.1:" + getPort() + "/firmware.bin\"}";
            reply(exchange, manifest.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/firmware.bin", exchange -> reply(exchange, firmware));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
