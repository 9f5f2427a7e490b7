/*
 * Frames packets over a socket or over a pair of data streams. Each connection holds its streams,
 * the peer address, an optional cipher for packet bodies and an optional interceptor for JSON
 * packets. read and send go through the static readPacket and writePacket, which do the framing
 * and the encryption. close ends the link, and send throws from then on.
 */
package com.renletro.auth;

import com.renletro.apdu.JsonPacket;
import com.renletro.apdu.Packet;
import com.renletro.common.ByteUtil;
import com.renletro.common.EmptyChecker;
import com.renletro.protocol.PacketFactory;
import com.renletro.util.Log2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class Connection {

    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;

    private Map attributes = new HashMap();

    protected String sessionId = EmptyChecker.newSessionId();
    protected String remoteHost;
    protected int remotePort;

    /**
     * When null, bodies travel as they are; otherwise readPacket decrypts each body and
     * writePacket encrypts it.
     */
    protected PacketCipher cipher;
    protected PacketInterceptor interceptor;

    /**
     * Used only by wrap, so there is no socket, no remote address, no cipher and no interceptor.
     */
    private Connection () {
        this(null, null, null);
    }

    protected Connection(Socket socket, PacketCipher cipher, PacketInterceptor inter) {
        this.socket = socket;
        if (this.socket != null) {
            try {
                this.input = new DataInputStream(socket.getInputStream());
                this.output = new DataOutputStream(socket.getOutputStream());
            } catch (IOException e) {
                Log2.error("", e);
            }
            remoteHost = socket.getInetAddress().getHostAddress();
            remotePort = socket.getPort();
        }
        this.cipher = cipher;
        this.interceptor = inter;
        // bind runs last, so the cipher sees a connection whose streams and address are already
        // set.
        if (this.cipher != null) {
            this.cipher.bind(this);
        }
    }

    public static Connection create(Socket socket, PacketCipher cipher, PacketInterceptor inter) {
        return new Connection(socket, cipher, inter);
    }

    /**
     * Reads one frame: 2 magic bytes, a 2-byte length, the command, the subcommand, length - 2
     * body bytes, then 1 checksum byte. conn must not be null, because its cipher and remoteHost
     * are read. When packet is null, PacketFactory picks one by the command byte.
     */
    public static Packet readPacket(Packet packet, DataInputStream input, Connection conn) throws IOException {
        if (input == null)
            throw new IOException("无法获取输入流");
        byte[] magic = new byte[2];
        input.readFully(magic);
        byte[] temp = new byte[2];
        input.readFully(temp);
        int length = ByteUtil.readInt(false, 0, 2, temp);
        byte cmd = input.readByte();
        byte subCmd = input.readByte();
        if (packet == null)
            packet = PacketFactory.create(cmd).setCodec(conn);
        else
            packet.setCodec(conn);
        // The length field counts cmd and subCmd, so a length of 10 leaves 8 body bytes, and a
        // field below 2 is rejected.
        length -= 2; // 减掉cmd，subCmd
        if (length < 0)
            throw new IOException("数据包长度无效");
        temp = new byte[length];
        input.readFully(temp);
        // Only the body is decrypted; the checksum is stored on the packet exactly as read.
        temp = (conn.cipher == null) ? temp : conn.cipher.decrypt(temp);
        byte checksum = input.readByte();
        packet.setCommand(cmd).setSubCommand(subCmd).setMagic(magic).setChecksum(checksum).setBody(temp);
        if (packet.isControl())
            Log2.infoBytes(packet.toBytes()).info("<<<============" + conn.remoteHost);
        return packet;
    }

    /**
     * Encryption replaces the packet's own body, so afterwards the packet holds the ciphertext.
     * toBytes then builds the whole frame from the packet's fields.
     */
    public static void writePacket(Connection conn, Packet packet, DataOutputStream output) throws IOException {
        byte[] body = packet.getBody();
        if (conn.cipher != null)
            packet.setBody(conn.cipher.encrypt(body));
        byte[] temp = packet.toBytes();
        output.write(temp, 0, temp.length);
        output.flush();
        if (packet.isControl())
            Log2.infoBytes(temp).info("============>>>" + conn.remoteHost);
    }

    public static Connection wrap(DataInputStream input, DataOutputStream output) {
        Connection conn = new Connection();
        conn.input = input;
        conn.output = output;
        return conn;
    }

    /**
     * Returns 0 when no interceptor is set; otherwise it returns whatever the interceptor returns.
     */
    public int intercept(JsonPacket packet) {
        return (interceptor == null) ? 0 : interceptor.intercept(this, packet);
    }

    public Packet receive(Packet packet) throws IOException {
        return readPacket(packet, this.input, this);
    }

    /**
     * With waiting, it first sends a packet with command -1 and ignores any failure. It then
     * closes the socket, which also closes its streams, or for a wrapped connection the two
     * streams directly. The fields are nulled so that later send calls throw.
     */
    public void close(boolean waiting) {
        try {
            if (waiting)
                this.send(new Packet().setCommand((byte) -1));
        } catch (IOException e) { } finally {
            try {
                if (socket != null)
                    socket.close();
                else {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                }
            } catch (IOException e) { }
            input = null;
            output = null;
            socket = null;
        }
    }

    /**
     * Reads the next frame into a new packet chosen by its command byte.
     */
    public Packet read() throws IOException {
        return this.receive(null);
    }

    public void send(Packet packet) throws IOException {
        if (output == null)
            throw new IOException("无法获取输出流");
        if (packet == null)
            throw new IOException("服务端获取输出异常");
        writePacket(this, packet, output);
    }

    public DataInputStream getInput() {
        return input;
    }

    public DataOutputStream getOutput() {
        return output;
    }
}
