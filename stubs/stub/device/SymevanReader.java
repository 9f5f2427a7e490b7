// Stands in for the symevan card reader (audio-jack, BLE and USB mPOS): it answers the reader commands of
// com.symevan.CommandCodes from its own state (serial number, keys, counter, the chip in its slot) and sends the
// answers and its card events out on its line, where the transport stand-ins pick them up.
package stub.device;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

public class SymevanReader {
    private static final String OK = "6f 6b 3f 00 00 00";
    private static final String STORED = "00 3f";
    private static final String NO_KEY = "ff 3f 00 00 00 00 00 00";
    private static final String NO_CARD = "32 3f 00 00 00 00 00 00";

    private static volatile SymevanReader jack;

    private final String sn;
    private final String ksn;
    private final int battery;
    private final Map<String, String> stored = new HashMap<>();
    private final LinkedBlockingQueue<String> line = new LinkedBlockingQueue<>();
    private int counter;
    private byte[] atr;
    private UnaryOperator<byte[]> chip;

    public SymevanReader(String sn, String ksn, int battery) {
        this.sn = sn;
        this.ksn = ksn;
        this.battery = battery;
    }

    /** the reader plugged into the headset jack, null for none */
    public static void plugIntoJack(SymevanReader reader) {
        jack = reader;
    }

    public static SymevanReader inJack() {
        return jack;
    }

    /** a chip card goes into the slot: its ATR and its APDU processing */
    public void insertChip(byte[] atr, UnaryOperator<byte[]> chip) {
        this.atr = atr;
        this.chip = chip;
        line.add("36 3f");
    }

    public void removeChip() {
        atr = null;
        chip = null;
        line.add("37 3f");
    }

    /** a magnetic card swiped: the tracks as plain text, as the reader sends them unencrypted */
    public void swipe(String tracks) {
        line.add(spaced(hex(tracks.getBytes(StandardCharsets.US_ASCII)) + "3f4d414750"));
    }

    /** what the reader sent last, waiting up to the given time; null if nothing */
    public String poll(long millis) {
        try {
            return line.poll(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /** a command as text ("LEN CMD data", hex separated by spaces); the answer goes out on the line and is returned */
    public synchronized String command(String text) {
        String answer = answer(text.trim().toLowerCase().split("\\s+"));
        line.add(answer);
        return answer;
    }

    /** a BLE/USB frame "02 command xor" (hex); a wrong frame gets the parse error */
    public synchronized String frame(String hex) {
        int xor = 0;
        for (int i = 2; i < hex.length() - 2; i += 2) {
            xor ^= Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        if (!hex.startsWith("02") || hex.length() < 8 || xor != Integer.parseInt(hex.substring(hex.length() - 2), 16)) {
            line.add("ff 3f");
            return "ff 3f";
        }
        return command(spaced(hex.substring(2, hex.length() - 2)));
    }

    /** the packet of a line text for BLE/USB: 25, length (itself included), the bytes */
    public static String packet(String text) {
        String payload = text.replace(" ", "");
        return "25" + String.format("%02x", payload.length() / 2 + 1) + payload;
    }

    private String answer(String[] t) {
        if (t.length < 3) {
            return "ff 3f";
        }
        String code = t[1] + t[2];
        switch (code) {
            case "0001":
            case "0300":
            case "0301":
            case "0302":
            case "0702":
            case "070b":
            case "070e":
            case "070f":
            case "0710":
                return OK;
            case "0101":
                return spaced(hex(sn.getBytes(StandardCharsets.US_ASCII)));
            case "0102":
                return spaced(ksn);
            case "0104":
                return spaced(hex("V1.0".getBytes(StandardCharsets.US_ASCII)));
            case "0105":
                return String.format("01 %02x", battery);
            case "0106":
                return spaced(hex(("V1.0," + sn).getBytes(StandardCharsets.US_ASCII)));
            case "0107":
                return "01 00";
            case "0108":
                return "23 ff 00";
            case "0201":
            case "0202":
            case "0203":
            case "0204":
            case "0705":
            case "070c":
            case "0714":
            case "0717":
                stored.put(code, join(t, 3));
                return STORED;
            case "0401":
            case "0402":
            case "0403":
            case "0404":
            case "0501":
            case "0502":
            case "0503":
            case "0601":
            case "0602":
            case "0603":
                stored.put(t[1], t[2]);
                return OK;
            case "0701":
                if (atr == null) {
                    return NO_CARD;
                }
                counter++;
                return spaced(hex(atr));
            case "070d":
                return String.format("38 %02x %02x %02x %02x", counter & 0xff, (counter >> 8) & 0xff,
                        (counter >> 16) & 0xff, (counter >> 24) & 0xff);
            case "0703":
                if (chip == null || t.length < 6) {
                    return NO_CARD;
                }
                byte[] apdu = new byte[t.length - 5];
                for (int i = 0; i < apdu.length; i++) {
                    apdu[i] = (byte) Integer.parseInt(t[5 + i], 16);
                }
                return spaced(hex(chip.apply(apdu)));
            default:
                // key-dependent commands (encrypted KSN, PIN block, MAC, signature, data encryption) and unknown ones:
                // the device's key schemes are not known here
                return NO_KEY;
        }
    }

    private static String join(String[] t, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < t.length; i++) {
            sb.append(t[i]);
        }
        return sb.toString();
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String spaced(String hex) {
        return hex.replaceAll("..", "$0 ").trim();
    }
}
