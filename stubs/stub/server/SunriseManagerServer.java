// Stand-in for the Sunrise reader manager (addressing) server: for JSON CMD 02 (getService) it answers CODE 0 and the
// decode servers it was given, as SERVICES [{IP, PORT, MANAGE_PORT}], for any account; any other command gets CMD -2.
// 127.0.0.1 only.
package stub.server;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class SunriseManagerServer {

    private final ServerSocket server;
    private final int[] decodePorts;
    private final Thread accept;

    /**
     * @param port        0 for any free port
     * @param decodePorts ports of the decode servers on 127.0.0.1 it lists
     */
    public SunriseManagerServer(int port, int... decodePorts) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.decodePorts = decodePorts.clone();
        accept = new Thread(this::acceptLoop, "manager-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Closes the port; returns once the accept loop has ended, so nothing answers on it any more. */
    public void close() throws IOException {
        server.close();
        try {
            accept.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                Connection conn = Connection.create(socket, null, null);
                Packet request = conn.read();
                if (request instanceof JsonPacket && request.getCommand() == 0x02) {
                    StringBuilder services = new StringBuilder();
                    for (int p : decodePorts) {
                        services.append(services.length() == 0 ? "" : ",")
                                .append("{\"IP\":\"127.0.0.1\",\"PORT\":").append(p).append(",\"MANAGE_PORT\":").append(p).append('}');
                    }
                    String json = "{\"HEAD\":{\"CODE\":0},\"BODY\":{\"SERVICES\":[" + services + "]}}";
                    conn.send(new JsonPacket().setBody(json.getBytes(StandardCharsets.UTF_8)).setCommand((byte) 0x02));
                } else {
                    conn.send(new Packet().setCommand((byte) -2));
                }
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }
}
