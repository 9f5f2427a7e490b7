// Stand-in for the physical card in front of the POS readers: a simulated ISO 7816-4 card
// (the resident ID card is ISO 14443-B) that answers APDUs from its own fixture data.
// The card service (com.pos.service.card), pax.util.OsPaxApi and com.pos.device.picc share it.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

/**
 * Fixture keys (a properties file):
 * <pre>
 * kind=PICC|ICC|MAG          reader category of the card
 * type=B                     ISO 14443 type of a contactless card
 * uid=hex                    serial number
 * df.FID=hex                 a DF under the MF 3F00 and its DF name
 * ef.DF.FID=hex              a transparent EF in a DF (or in 3F00)
 * rec.DF.SFI.N=hex           record N of the record EF with short id SFI in a DF
 * data.TAG=hex               a GET DATA object
 * track.N=text               magnetic stripe track N (1..3)
 * rf.GROUP.ADDR=hex          an RF register of the reader the card is tuned to (group 3D = A, 3E = B)
 * seed=number                seed of GET CHALLENGE
 * </pre>
 */
public class IsoCard {
    public static final int CATEGORY_ICC = 1;
    public static final int CATEGORY_PICC = 2;
    public static final int CATEGORY_MAG = 4;

    private static final String MF = "3F00";

    private static IsoCard sInField;

    private final Properties fixture;
    private final Random random;
    private String currentDf = MF;
    private String currentEf;
    private boolean activated;
    private boolean halted;

    public IsoCard(Properties fixture) {
        this.fixture = fixture;
        this.random = new Random(Long.parseLong(fixture.getProperty("seed", "0")));
    }

    public static IsoCard load(InputStream in) throws IOException {
        Properties p = new Properties();
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return new IsoCard(p);
    }

    /** Puts the card into the readers' field (it is not yet activated). */
    public static synchronized void present(IsoCard card) {
        card.activated = false;
        card.halted = false;
        card.reset();
        sInField = card;
    }

    /** Takes the card out of the field. */
    public static synchronized void remove() {
        if (sInField != null) {
            sInField.activated = false;
        }
        sInField = null;
    }

    /** The card in the field, or null. */
    public static synchronized IsoCard inField() {
        return sInField;
    }

    public Properties fixture() {
        return fixture;
    }

    public int category() {
        String kind = fixture.getProperty("kind", "PICC");
        if ("ICC".equals(kind)) {
            return CATEGORY_ICC;
        }
        if ("MAG".equals(kind)) {
            return CATEGORY_MAG;
        }
        return CATEGORY_PICC;
    }

    public char type() {
        return fixture.getProperty("type", "B").charAt(0);
    }

    public byte[] uid() {
        return hex(fixture.getProperty("uid", ""));
    }

    public String track(int n) {
        return fixture.getProperty("track." + n);
    }

    public synchronized void activate() {
        activated = true;
        halted = false;
        reset();
    }

    public synchronized void halt() {
        halted = true;
        activated = false;
    }

    public synchronized boolean isActivated() {
        return activated && inField() == this;
    }

    /** Back to the MF, nothing selected. */
    public synchronized void reset() {
        currentDf = MF;
        currentEf = null;
    }

    /** The answer to an APDU: data and SW1 SW2, or null when the card is out of the field, halted or not activated. */
    public synchronized byte[] transmit(byte[] apdu) {
        if (!isActivated() || halted) {
            return null;
        }
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        if (cla != 0x00 && cla != 0x80) {
            return sw(0x6E00);
        }
        switch (ins) {
            case 0xA4:
                return select(p1, p2, body(apdu));
            case 0xB0:
                return readBinary((p1 << 8) | p2, le(apdu));
            case 0xB2:
                return readRecord(p1, p2 >> 3);
            case 0xCA:
                return getData(p1, p2);
            case 0x84:
                byte[] challenge = new byte[le(apdu) == 0 ? 256 : le(apdu)];
                random.nextBytes(challenge);
                return concat(challenge, sw(0x9000));
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(int p1, int p2, byte[] id) {
        String name;
        if (p1 == 0x04) {
            name = null;
            for (String key : fixture.stringPropertyNames()) {
                if (key.startsWith("df.") && fixture.getProperty(key).equalsIgnoreCase(toHex(id))) {
                    name = key.substring(3);
                }
            }
            if (name == null) {
                return sw(0x6A82);
            }
            currentDf = name;
            currentEf = null;
        } else if (p1 == 0x00 || p1 == 0x02) {
            String fid = toHex(id);
            if (MF.equals(fid) || fixture.getProperty("df." + fid) != null) {
                currentDf = fid;
                currentEf = null;
            } else if (fixture.getProperty("ef." + currentDf + "." + fid) != null) {
                currentEf = fid;
            } else {
                return sw(0x6A82);
            }
        } else {
            return sw(0x6A86);
        }
        if (p2 == 0x0C) {
            return sw(0x9000);
        }
        byte[] dfName = currentEf == null && !MF.equals(currentDf)
                ? hex(fixture.getProperty("df." + currentDf)) : hex(currentEf == null ? currentDf : currentEf);
        byte[] fci = concat(new byte[]{0x6F, (byte) (dfName.length + 2), (byte) 0x84, (byte) dfName.length}, dfName);
        return concat(fci, sw(0x9000));
    }

    private byte[] readBinary(int offset, int le) {
        if (currentEf == null) {
            return sw(0x6986);
        }
        byte[] ef = hex(fixture.getProperty("ef." + currentDf + "." + currentEf));
        if (offset > ef.length) {
            return sw(0x6B00);
        }
        int n = Math.min(le == 0 ? 256 : le, ef.length - offset);
        return concat(Arrays.copyOfRange(ef, offset, offset + n), sw(0x9000));
    }

    private byte[] readRecord(int record, int sfi) {
        String rec = fixture.getProperty("rec." + currentDf + "." + sfi + "." + record);
        if (rec == null) {
            return sw(0x6A83);
        }
        return concat(hex(rec), sw(0x9000));
    }

    private byte[] getData(int p1, int p2) {
        String value = fixture.getProperty("data." + toHex(new byte[]{(byte) p1, (byte) p2}));
        if (value == null && p1 == 0) {
            value = fixture.getProperty("data." + toHex(new byte[]{(byte) p2}));
        }
        if (value == null) {
            return sw(0x6A88);
        }
        byte[] v = hex(value);
        return concat(concat(new byte[]{(byte) p1, (byte) p2, (byte) v.length}, v), sw(0x9000));
    }

    private static byte[] body(byte[] apdu) {
        if (apdu.length < 5) {
            return new byte[0];
        }
        int lc = apdu[4] & 0xFF;
        return Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
    }

    private static int le(byte[] apdu) {
        return apdu.length == 5 ? apdu[4] & 0xFF : 0;
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    public static byte[] hex(String s) {
        s = s.replace(" ", "");
        byte[] r = new byte[s.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
