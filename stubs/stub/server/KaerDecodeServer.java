// Stands in for the Kaer ID-card decode server (the remote service the Kaer SDK relays a card to): on 127.0.0.1 it
// signs the reader's account in (183 unknown user, 182 wrong password), then per read drives the card through the
// client's relay (GET DATA, SELECT and READ BINARY of the text, photo and finger files) and builds the identity packet
// only from the bytes the card answered. Frames: type (1) | length (4, big-endian) | body. A client may speak them plain
// or over TLS (the SDK's encrypted link), on the same port, with the key of the test trust store (StubHttps).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public class KaerDecodeServer implements AutoCloseable {
    private final ServerSocket server;
    private final Map<String, String> users;

    public KaerDecodeServer(int port, Map<String, String> users) throws IOException {
        this.users = users;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")) {
            @Override
            public Socket accept() throws IOException {
                Socket s = new HeadSocket();
                implAccept(s);
                return s;
            }
        };
        Thread t = new Thread(this::accept, "KaerDecodeServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setSoTimeout(30000);
                Thread t = new Thread(() -> serve(s), "KaerDecodeSession");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            // a TLS client opens with a handshake record (0x16), a plain one with its LOGIN frame
            PushbackInputStream head = (PushbackInputStream) s.getInputStream();
            int first = head.read();
            head.unread(first);
            Socket socket = s;
            if (first == 0x16) {
                SSLSocket tls = (SSLSocket) StubHttps.context().getSocketFactory()
                        .createSocket(s, "127.0.0.1", s.getPort(), true);
                tls.setUseClientMode(false);
                socket = tls;
            }
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] body = read(in, 0x01);
            JSONObject login = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String pwd = users.get(login.optString("user"));
            int code = pwd == null ? 183 : pwd.equals(login.optString("pwd")) ? 0 : 182;
            write(out, 0x81, new JSONObject().put("code", code).toString().getBytes(StandardCharsets.UTF_8));
            if (code != 0) {
                return;
            }
            while (true) {
                int type = in.readUnsignedByte();
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                if (type == 0x05) {
                    return;
                }
                if (type == 0x02) {
                    JSONObject answer = readCard(in, out);
                    if (answer != null) {
                        write(out, answer.has("packet") ? 0x83 : 0x84, answer.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** the RESULT or ERROR body; null when the card channel was lost (empty RSP) */
    private JSONObject readCard(DataInputStream in, DataOutputStream out) throws Exception {
        byte[] serial = apdu(in, out, new byte[] {0x00, (byte) 0xCA, 0x00, 0x00, 0x08});
        if (serial == null) {
            return null;
        }
        if (!ok(serial)) {
            return error(128);
        }
        serial = data(serial);
        byte[] text = readFile(in, out, 0x01, true);
        byte[] photo = text == null || text.length < 2 ? text : readFile(in, out, 0x02, true);
        byte[] finger = photo == null || photo.length < 2 ? photo : readFile(in, out, 0x03, false);
        for (byte[] f : new byte[][] {text, photo, finger}) {
            if (f == null) {
                return null;
            }
            if (f.length == 1) {
                return error(65);
            }
        }
        if (text.length != 256) {
            return error(63);
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[] {0x00, 0x00, (byte) 0x90});
        for (byte[] f : new byte[][] {text, photo, finger}) {
            packet.write(f.length >> 8);
            packet.write(f.length);
        }
        packet.write(text);
        packet.write(photo);
        packet.write(finger);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(serial);
        sha.update(text);
        sha.update(photo);
        sha.update(finger);
        byte[] serialText = new byte[serial.length + text.length];
        System.arraycopy(serial, 0, serialText, 0, serial.length);
        System.arraycopy(text, 0, serialText, serial.length, text.length);
        return new JSONObject()
                .put("packet", Base64.getEncoder().encodeToString(packet.toByteArray()))
                .put("uuid", UUID.nameUUIDFromBytes(serialText).toString())
                .put("dn", hex(serial).toUpperCase())
                .put("timeTag", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .put("nfcSignature", hex(sha.digest()));
    }

    /**
     * SELECT 01xx, then READ BINARY in 0x40 chunks. null: channel lost; one byte: the card refused; an absent optional
     * file gives no bytes.
     */
    private byte[] readFile(DataInputStream in, DataOutputStream out, int fid, boolean required) throws Exception {
        byte[] sel = apdu(in, out, new byte[] {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x01, (byte) fid});
        if (sel == null) {
            return null;
        }
        if (!ok(sel)) {
            return required ? new byte[1] : new byte[0];
        }
        int size = sel.length >= 6 && sel[2] == (byte) 0x80 ? ((sel[4] & 0xFF) << 8) | (sel[5] & 0xFF) : 0;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        while (file.size() < size) {
            int off = file.size();
            int le = Math.min(0x40, size - off);
            byte[] r = apdu(in, out, new byte[] {0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) le});
            if (r == null) {
                return null;
            }
            if (!ok(r) || r.length == 2) {
                return new byte[1];
            }
            file.write(data(r));
        }
        return file.toByteArray();
    }

    /** one CMD, its RSP; null when the RSP is empty */
    private byte[] apdu(DataInputStream in, DataOutputStream out, byte[] apdu) throws IOException {
        write(out, 0x82, apdu);
        byte[] rsp = read(in, 0x03);
        return rsp.length == 0 ? null : rsp;
    }

    private static boolean ok(byte[] r) {
        return r.length >= 2 && r[r.length - 2] == (byte) 0x90 && r[r.length - 1] == 0x00;
    }

    private static byte[] data(byte[] r) {
        byte[] d = new byte[r.length - 2];
        System.arraycopy(r, 0, d, 0, d.length);
        return d;
    }

    private static JSONObject error(int code) throws Exception {
        return new JSONObject().put("code", code);
    }

    private static byte[] read(DataInputStream in, int expected) throws IOException {
        int type = in.readUnsignedByte();
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        if (type != expected) {
            throw new IOException("unexpected frame " + type);
        }
        return b;
    }

    private static void write(DataOutputStream out, int type, byte[] body) throws IOException {
        out.writeByte(type);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** an accepted socket whose first byte can be read and put back */
    private static class HeadSocket extends Socket {
        private PushbackInputStream in;

        @Override
        public synchronized InputStream getInputStream() throws IOException {
            if (in == null) {
                in = new PushbackInputStream(super.getInputStream());
            }
            return in;
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
