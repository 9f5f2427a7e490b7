// Stand-in for the firmware of the Sunrise Bluetooth ID/SIM card reader: 55 AA frames (LEN little-endian = body+2,
// CMD, status, body, check byte). It opens the ID card in its field (90/91) and passes the decode server's APDUs to it
// (A4/A5), powers its SIM slot and passes APDUs to the SIM (11/12/13), and tells its hardware version (26), serial
// (28) and battery voltage (F4). One reader per Bluetooth address: at(mac).
package stub.device;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SunriseReader {

    private static final Map<String, SunriseReader> READERS = new ConcurrentHashMap<>();

    private final String hardwareVersion;
    private final String serial;
    private IdCardChip card;
    private SimCardChip sim;
    private boolean simPowered;
    private float batteryVolts = 4.2f;

    /**
     * @param hardwareVersion ASCII version text
     * @param serial          10 characters as the reader reports them (e.g. "A1F3B20A3F")
     */
    public SunriseReader(String hardwareVersion, String serial) {
        this.hardwareVersion = hardwareVersion;
        this.serial = serial;
    }

    /** Registers the reader for a Bluetooth address. */
    public static void register(String mac, SunriseReader reader) {
        READERS.put(mac.toUpperCase(), reader);
    }

    /** The reader at the address, or null. */
    public static SunriseReader at(String mac) {
        return mac == null ? null : READERS.get(mac.toUpperCase());
    }

    /** Puts an ID card in the field (null: takes it away). */
    public synchronized SunriseReader setCard(IdCardChip card) {
        this.card = card;
        return this;
    }

    /** Inserts a SIM (null: takes it out). */
    public synchronized SunriseReader setSim(SimCardChip sim) {
        this.sim = sim;
        this.simPowered = false;
        return this;
    }

    /** Sets the battery's voltage (3.4 V empty, 4.7 V full). */
    public synchronized SunriseReader setBattery(float volts) {
        this.batteryVolts = volts;
        return this;
    }

    /** Answers one frame from the app with one frame. */
    public synchronized byte[] answer(byte[] frame) {
        int len = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
        byte cmd = frame[4];
        byte[] body = Arrays.copyOfRange(frame, 6, 6 + Math.max(0, len - 2));
        switch (cmd & 0xFF) {
            case 0x90:
                if (card == null) {
                    return frame(cmd, 0x80, new byte[0]);
                }
                byte[] sn = card.process(new byte[]{0x00, (byte) 0xCA, 0x00, 0x00, 0x08});
                return frame(cmd, 0, Arrays.copyOf(sn, sn.length - 2));
            case 0x91:
                return frame(cmd, 0, new byte[0]);
            case 0xA4:
            case 0xA5:
                if (card == null) {
                    return frame(cmd, 0x80, new byte[0]);
                }
                return frame(cmd, 0, card.process(body));
            case 0x11:
                if (sim == null) {
                    return frame(cmd, 0x80, new byte[0]);
                }
                simPowered = true;
                return frame(cmd, 0, new byte[]{0x3B, 0x16, (byte) 0x94, 0x71, 0x01, 0x01, 0x05, 0x02, 0x00});
            case 0x12:
                if (sim == null || !simPowered) {
                    return frame(cmd, 0x80, new byte[0]);
                }
                return frame(cmd, 0, sim.process(body));
            case 0x13:
                simPowered = false;
                return frame(cmd, 0, new byte[0]);
            case 0x26:
                return frame(cmd, 0, hardwareVersion.getBytes(StandardCharsets.US_ASCII));
            case 0x28:
                return frame(cmd, 0, serial.getBytes(StandardCharsets.US_ASCII));
            case 0xF4:
                int bits = Float.floatToIntBits(batteryVolts);
                return frame(cmd, 0, new byte[]{(byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24)});
            default:
                return frame(cmd, 0x81, new byte[0]);
        }
    }

    private static byte[] frame(byte cmd, int status, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x55);
        out.write(0xAA);
        out.write((body.length + 2) & 0xFF);
        out.write((body.length + 2) >> 8);
        out.write(cmd);
        out.write(status);
        out.write(body, 0, body.length);
        out.write(cmd);
        return out.toByteArray();
    }
}
