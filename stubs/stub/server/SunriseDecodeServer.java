// Stand-in for the Sunrise decode (SAM) server that reads a second-generation ID card through a reader: it asks the
// card for its serial, selects and reads the text (0101) and photo (0102) files with APDUs relayed by the app
// (A4 -> A5 ... -> F2), and answers F2 with the TLV of what it read, 3DES-encrypted under its key. Logins (JSON CMD 01)
// are refused: with no token 21, with any token 22 (no licence server issued one). 127.0.0.1 only.
package stub.server;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.auth.Connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SunriseDecodeServer {

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};

    private final ServerSocket server;
    private final byte[] key;

    /**
     * @param port   0 for any free port
     * @param hexKey 32 or 48 hex digits (3DES key of the F2 body), empty for a plain body
     */
    public SunriseDecodeServer(int port, String hexKey) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.key = hex(hexKey);
        Thread accept = new Thread(this::acceptLoop, "decode-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> serve(socket), "decode-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Connection conn = null;
        try {
            socket.setSoTimeout(15000);
            conn = Connection.create(socket, null, null);
            Packet first = conn.read();
            if (first instanceof JsonPacket && first.getCommand() == 0x01) {
                Object token = ((JsonPacket) first).getValue("TOKEN");
                int code = (token == null || "".equals(token.toString())) ? 21 : 22;
                Packet reply = new JsonPacket().setBody(("{\"HEAD\":{\"CODE\":" + code + "},\"BODY\":{}}")
                        .getBytes(StandardCharsets.UTF_8)).setCommand((byte) 0x01);
                conn.send(reply);
                return;
            }
            if (first.getCommand() != (byte) 0x90) {
                conn.send(new Packet().setCommand((byte) 0xFF).setSubCommand((byte) 1));
                return;
            }
            relay(conn, first.getBody());
        } catch (IOException e) {
            // the app closed the link
        } finally {
            if (conn != null) {
                conn.close(false);
            }
        }
    }

    private void relay(Connection conn, byte[] openSerial) throws IOException {
        Packet p = exchange(conn, (byte) 0xA4, new byte[]{0x00, (byte) 0xCA, 0x00, 0x00, 0x08});
        if (p == null) {
            return;
        }
        byte[] serial = data(p.getBody());
        if (!ok(p.getBody()) || (openSerial.length > 0 && !Arrays.equals(openSerial, serial))) {
            fail(conn);
            return;
        }
        byte[] text = readFile(conn, 0x0101);
        byte[] photo = text == null ? null : readFile(conn, 0x0102);
        if (text == null || photo == null) {
            fail(conn);
            return;
        }
        byte[] dn = md5(serial, text);
        ByteArrayOutputStream tlv = new ByteArrayOutputStream();
        writeTlv(tlv, 0x01, text);
        writeTlv(tlv, 0x02, photo);
        writeTlv(tlv, 0x03, dn);
        conn.send(new Packet().setCommand((byte) 0xF2).setSubCommand((byte) 0).setBody(encrypt(tlv.toByteArray())));
        Packet end = conn.read();
        if (end.getCommand() != (byte) 0xFF) {
            conn.send(new Packet().setCommand((byte) 0xFF));
        }
    }

    /** SELECT the file, then READ BINARY 0x80 at a time up to the size in tag 80 of the answer; null on an SW error. */
    private byte[] readFile(Connection conn, int fid) throws IOException {
        Packet p = exchange(conn, (byte) 0xA5, new byte[]{0x00, (byte) 0xA4, 0x00, 0x00, 0x02, (byte) (fid >> 8), (byte) fid});
        if (p == null || !ok(p.getBody())) {
            return null;
        }
        byte[] fci = data(p.getBody());
        int size = 0;
        for (int i = 0; i + 3 < fci.length; i++) {
            if (fci[i] == (byte) 0x80 && fci[i + 1] == 0x02) {
                size = (fci[i + 2] & 0xFF) << 8 | (fci[i + 3] & 0xFF);
                break;
            }
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        while (file.size() < size) {
            int off = file.size();
            p = exchange(conn, (byte) 0xA5, new byte[]{0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) 0x80});
            if (p == null || !ok(p.getBody()) || data(p.getBody()).length == 0) {
                return null;
            }
            file.write(data(p.getBody()));
        }
        return file.toByteArray();
    }

    private Packet exchange(Connection conn, byte cmd, byte[] apdu) throws IOException {
        conn.send(new Packet().setCommand(cmd).setSubCommand((byte) 0).setBody(apdu));
        Packet p = conn.read();
        if (p.getCommand() != cmd || p.getSubCommand() != 0) {
            return null;
        }
        return p;
    }

    private void fail(Connection conn) throws IOException {
        conn.send(new Packet().setCommand((byte) 0xF2).setSubCommand((byte) 1));
    }

    private static boolean ok(byte[] answer) {
        return answer.length >= 2 && answer[answer.length - 2] == SW_OK[0] && answer[answer.length - 1] == SW_OK[1];
    }

    private static byte[] data(byte[] answer) {
        return Arrays.copyOf(answer, Math.max(0, answer.length - 2));
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length & 0xFF);
        out.write(value.length >> 8);
        out.write(value, 0, value.length);
    }

    private static byte[] md5(byte[] serial, byte[] text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(serial);
            md.update(text);
            return md.digest();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] encrypt(byte[] body) {
        if (key.length == 0) {
            return body;
        }
        try {
            byte[] padded = Arrays.copyOf(body, (body.length + 7) / 8 * 8);
            byte[] k = key.length == 16 ? Arrays.copyOf(key, 24) : key;
            if (key.length == 16) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k)),
                    new IvParameterSpec(new byte[]{0, 1, 2, 3, 4, 5, 6, 7}));
            return cipher.doFinal(padded);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hex(String s) {
        if (s == null) {
            return new byte[0];
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
