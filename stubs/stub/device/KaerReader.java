// Stands in for a Kaer ID-card reader (serial KT8003 or its Bluetooth twin): it parses the A frames (device commands)
// and B frames (card APDUs) the SDK writes and answers from its own state: the ID card in its slot (an IdCardChip),
// a SIM (ICCID, IMSI, SMSC), its crypt memory, the finger module and firmware packets.
package stub.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class KaerReader {
    private static final byte[] A_PRE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96};
    private static final Map<String, KaerReader> PORTS = new ConcurrentHashMap<>();

    private final String id;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final byte[] memory = new byte[256];
    private volatile Consumer<byte[]> toApp;
    private IdCardChip chip;
    private String iccid;
    private byte[] imsi = new byte[0];
    private byte[] mnoType = new byte[0];
    private String smsc = "";
    private int firmwarePackets;

    public KaerReader(String id, String iccid) {
        this.id = id;
        this.iccid = iccid;
    }

    /** the reader on the serial port at this path */
    public static void register(String path, KaerReader reader) {
        if (reader == null) {
            PORTS.remove(path);
        } else {
            PORTS.put(path, reader);
        }
    }

    public static KaerReader at(String path) {
        return PORTS.get(path);
    }

    /** where the reader's bytes go (the port or socket to the app); null when nothing is connected */
    public void connect(Consumer<byte[]> toApp) {
        this.toApp = toApp;
        synchronized (pending) {
            pending.reset();
        }
    }

    /** an ID card put on the reader, or null to take it away */
    public void putCard(IdCardChip chip) {
        this.chip = chip;
    }

    public String getSmsc() {
        return smsc;
    }

    public int getFirmwarePackets() {
        return firmwarePackets;
    }

    /** bytes from the app */
    public void receive(byte[] bytes) {
        synchronized (pending) {
            pending.write(bytes, 0, bytes.length);
            byte[] b = pending.toByteArray();
            int start = 0;
            while (start < b.length) {
                if ((b[start] & 0xFF) != 0xAA) {
                    start++; // wake-up bytes and noise
                    continue;
                }
                if (b.length - start < 7) {
                    break;
                }
                int len = (b[start + 5] & 0xFF) << 8 | (b[start + 6] & 0xFF);
                if (b.length - start < 7 + len) {
                    break;
                }
                byte[] header = Arrays.copyOfRange(b, start, start + 7);
                byte[] body = Arrays.copyOfRange(b, start + 7, start + 7 + len);
                start += 7 + len;
                frame(header, body);
            }
            pending.reset();
            pending.write(b, start, b.length - start);
        }
    }

    private void frame(byte[] header, byte[] body) {
        if (!Arrays.equals(A_PRE, Arrays.copyOf(header, 4))) {
            return;
        }
        if (header[4] == 0x5A) {
            // B frame: tag, card APDU -> the card's answer in a B frame
            byte[] answer = chip == null ? new byte[] {0x6A, (byte) 0x82}
                    : chip.process(Arrays.copyOfRange(body, 1, body.length));
            send(header, concat(new byte[] {0x00}, answer));
        } else if (header[4] == 0x69) {
            send(header, answerCA(body));
        } else if (header[4] == 0x40) {
            send(header, answerDM(body));
        }
    }

    private byte[] answerCA(byte[] body) {
        byte c0 = body[0];
        byte c1 = body.length > 1 ? body[1] : 0;
        byte[] cmd = {c0, c1};
        if (c0 == 0x12 && c1 == (byte) 0xFF) {
            return concat(cmd, concat(new byte[] {(byte) 0x90}, ("KT8003_V1.05_" + id).getBytes(StandardCharsets.US_ASCII)));
        }
        if (c0 == 0x20 && c1 == 0x01) {
            return concat(cmd, new byte[] {chip != null ? (byte) 0x9F : (byte) 0x80});
        }
        if (c0 == 0x20 && c1 == 0x02) {
            return concat(cmd, new byte[] {chip != null ? (byte) 0x90 : (byte) 0x81});
        }
        if (c0 == 0x30 && (c1 == 0x01 || c1 == 0x10)) {
            return chip == null ? concat(cmd, new byte[] {(byte) 0x80}) : concat(cmd, idPacket(c1 == 0x10));
        }
        if (c0 == 0x0A && c1 == 0x03) {
            return concat(cmd, new byte[] {(byte) 0x90});
        }
        if (c0 == 0x60 && c1 == 0x01) {
            firmwarePackets++;
            return concat(cmd, new byte[] {(byte) 0x90});
        }
        if (c0 == 0x03) {
            return concat(cmd, sim(c1, Arrays.copyOfRange(body, 2, body.length)));
        }
        return concat(cmd, new byte[] {0x21});
    }

    /** status 90, lengths, text, photo, finger: the card's files read by the reader itself */
    private byte[] idPacket(boolean withFinger) {
        byte[] text = readFile(0x01);
        byte[] photo = readFile(0x02);
        byte[] finger = withFinger ? readFile(0x03) : new byte[0];
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x90);
        for (byte[] f : new byte[][] {text, photo, finger}) {
            p.write(f.length >> 8);
            p.write(f.length);
        }
        p.write(text, 0, text.length);
        p.write(photo, 0, photo.length);
        p.write(finger, 0, finger.length);
        return p.toByteArray();
    }

    private byte[] readFile(int fid) {
        byte[] sel = chip.process(new byte[] {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x01, (byte) fid});
        if (sel.length < 8) {
            return new byte[0];
        }
        int size = (sel[4] & 0xFF) << 8 | (sel[5] & 0xFF);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        while (file.size() < size) {
            int off = file.size();
            byte[] r = chip.process(new byte[] {0x00, (byte) 0xB0, (byte) (off >> 8), (byte) off, (byte) Math.min(0x80, size - off)});
            file.write(r, 0, r.length - 2);
        }
        return file.toByteArray();
    }

    /** SIM bodies: 0A read IMSI, 0B write IMSI, 0C write SMSC, 0F read ICCID; answer status, data */
    private byte[] sim(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x0A: {
                if (data.length < 1 || data[0] != 0) {
                    return new byte[] {0x01};
                }
                ByteArrayOutputStream r = new ByteArrayOutputStream();
                r.write(0x00);
                r.write(0x01);
                r.write(imsi.length);
                r.write(imsi, 0, imsi.length);
                r.write(mnoType.length);
                r.write(mnoType, 0, mnoType.length);
                return r.toByteArray();
            }
            case 0x0B: {
                int n = data[0] & 0xFF;
                imsi = Arrays.copyOfRange(data, 1, 1 + n);
                int t = data[1 + n] & 0xFF;
                mnoType = Arrays.copyOfRange(data, 2 + n, 2 + n + t);
                return new byte[] {0x00};
            }
            case 0x0C:
                smsc = new String(data, 2, data[1] & 0xFF, StandardCharsets.US_ASCII);
                return new byte[] {0x00};
            case 0x0F: {
                byte[] b = iccid.getBytes(StandardCharsets.US_ASCII);
                return concat(new byte[] {0x00, (byte) b.length}, b);
            }
            default:
                return new byte[] {0x02};
        }
    }

    /** crypt memory: 70 01 addr -> 16 bytes from addr; 70 02 data -> stored from 0; answers end with an xor check */
    private byte[] answerDM(byte[] body) {
        byte[] answer;
        if (body[1] == 0x01) {
            int addr = body[2] & 0xFF;
            answer = concat(new byte[] {body[0], body[1], (byte) 0x90}, Arrays.copyOfRange(memory, addr, Math.min(256, addr + 16)));
        } else {
            System.arraycopy(body, 2, memory, 0, Math.min(256, body.length - 2));
            answer = new byte[] {body[0], body[1], (byte) 0x90};
        }
        byte check = 0;
        for (byte x : answer) {
            check ^= x;
        }
        return concat(answer, new byte[] {check});
    }

    private void send(byte[] header, byte[] body) {
        Consumer<byte[]> out = toApp;
        if (out == null) {
            return;
        }
        byte[] frame = Arrays.copyOf(header, 7 + body.length);
        frame[5] = (byte) (body.length >> 8);
        frame[6] = (byte) body.length;
        System.arraycopy(body, 0, frame, 7, body.length);
        out.accept(frame);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
