/*
 * Wraps a connected socket as a framed packet channel to the reader. receive reads one frame,
 * unpacks it with ReaderConfig.unpack and parses the payload into a Packet the caller supplies.
 * send serializes a Packet, frames it with ReaderConfig.pack and writes it. Both use the streams
 * opened in the constructor, and close nulls them so later calls fail with an IOException.
 */
package com.renletro.reader;

import com.renletro.apdu.Packet;
import com.renletro.common.ByteUtil;
import com.renletro.common.EmptyChecker;
import com.renletro.protocol.ReaderConfig;
import com.renletro.util.HexUtil2;
import com.renletro.util.Log2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class SocketTransport {

    public DataInputStream input;
    public DataOutputStream output;
    protected String remoteHost;
    protected int remotePort;
    protected String sessionId = EmptyChecker.newSessionId();

    private Socket socket;

    private Map extras = new HashMap();

    /**
     * A null socket leaves both streams and the remote address unset; if opening a stream fails,
     * the error is logged and the host and port are still recorded.
     */
    protected SocketTransport(Socket sock) {
        this.socket = sock;
        if (this.socket != null) {
            try {
                this.input = new DataInputStream(sock.getInputStream());
                this.output = new DataOutputStream(sock.getOutputStream());
            } catch (IOException e) {
                Log2.error("", e);
            }
            this.remoteHost = sock.getInetAddress().getHostAddress();
            this.remotePort = sock.getPort();
        }
    }

    public static Packet readPacket(Packet ret, DataInputStream in, SocketTransport conn) throws IOException {
        if (in != null) {
            // 读取一帧数据
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            byte[] l = new byte[1];
            // readFully blocks until each part arrives and throws at end of stream, so a frame is
            // always read whole.
            in.readFully(l);
            bytes.write(l);

            byte[] b = new byte[2];
            in.readFully(b);
            int len = ByteUtil.readInt(false, 0, 2, b);
            bytes.write(b);

            // The length counts its own two bytes, so a value of 10 reads 8 more bytes here for a
            // 12-byte frame; a value below 2 makes the size negative and throws.
            byte[] sp = new byte[len - 2];
            in.readFully(sp);
            bytes.write(sp);

            byte[] e = new byte[1];
            in.readFully(e);
            bytes.write(e);

            // The unpacked payload must fit in 3000 bytes; dataLen[0] receives its length.
            byte[] data = new byte[3000];
            short[] dataLen = new short[1];

            bytes.flush();
            System.out.println("接收数据:" + bytes.toByteArray().length + "\n"
                    + HexUtil2.toSpacedHex(bytes.toByteArray(), 1, 0, bytes.toByteArray().length));
            // 解包
            int unPackListGPR = ReaderConfig.unpack(bytes.toByteArray(), (short) bytes.toByteArray().length, data,
                    dataLen, 2);
            System.out.println("解包结果:" + unPackListGPR + "\n" + HexUtil2.toSpacedHex(data, 1, 0, dataLen[0]));

            // The unpack return code is only printed; the payload is copied and parsed whatever
            // that code was.
            byte[] resData = new byte[dataLen[0]];
            System.arraycopy(data, 0, resData, 0, dataLen[0]);
            System.out.println("len:" + dataLen[0]);
            ret.parse(resData);
        } else {
            throw new IOException("无法获取输入流");
        }
        return ret;
    }

    /**
     * Packs into a 4096-byte buffer and writes only when ReaderConfig.pack returns 0; any other
     * result writes nothing and raises no error.
     */
    public static void writePacket(SocketTransport conn, Packet p, DataOutputStream out)
            throws IOException {

        byte[] data = p.toBytes();
        System.out.println("读头数据:" + data.length + "\n" + HexUtil2.toSpacedHex(data, 1, 0, data.length));
        // 组包
        byte[] packData = new byte[4096];
        short[] pdLen = new short[1];
        System.out.println("开始封包");
        int packListGPR = ReaderConfig.pack(data, (short) data.length, packData, pdLen, 2);

        System.out.println("组包结果:" + packListGPR + "len:" + pdLen[0] + "\n" + HexUtil2.toSpacedHex(packData, 1, 0, pdLen[0]));

        if (packListGPR == 0) {
            out.write(packData, 0, pdLen[0]);
            out.flush();
        }

    }

    public Packet receive(Packet ret) throws IOException {
        return readPacket(ret, input, this);
    }

    /**
     * With sendEndPacket, a packet with command -1 goes out first. Whether that succeeds or
     * throws, the socket is closed, which also closes its streams, or, without a socket, each
     * stream is closed; all three fields are then nulled so send and receive fail afterwards.
     */
    public void close(boolean sendEndPacket) {
        if (sendEndPacket) {
            try {
                send(new Packet().setCommand((byte) -1));
            } catch (IOException e) {
                try {
                    if (socket != null)
                        socket.close();
                    else {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    }
                } catch (IOException ignored) {
                }
                input = null;
                output = null;
                socket = null;
            } finally {
                try {
                    if (socket != null)
                        socket.close();
                    else {
                        if (input != null)
                            input.close();
                        if (output != null)
                            output.close();
                    }
                } catch (IOException ignored) {
                }
                input = null;
                output = null;
                socket = null;
            }
        } else
            try {
                if (socket != null)
                    socket.close();
                else {
                    if (input != null)
                        input.close();
                    if (output != null)
                        output.close();
                }
            } catch (IOException ignored) {
            }
        input = null;
        output = null;
        socket = null;
    }

    public void send(Packet packet) throws IOException {
        // A closed or never-opened output and a null packet are both rejected with IOException
        // before any framing.
        if (output != null) {
            if (packet == null)
                throw new IOException("服务端获取输出异常");
            writePacket(this, packet, output);
        } else {
            throw new IOException("无法获取输出流");
        }
    }
}
