// Stand-in for the chip of a second-generation Chinese ID card (ISO 7816, ISO 14443 type B): GET DATA gives the card's
// 8-byte serial; EF 0101 holds the 256-byte identity text (UCS-2LE, space-padded, at the offsets IdCardParser reads),
// EF 0102 the 1024-byte photo, EF 0103 the optional fingerprint. Only what the readers send is answered; the files are
// built from the constructor's fields, no answer is canned.
package stub.device;

import java.nio.charset.StandardCharsets;

public class IdCardChip {

    private final byte[] serial;
    private final byte[] text;
    private final byte[] photo;
    private final byte[] finger;
    private byte[] selected;

    /**
     * A resident card: the fields go into the text at IdCardParser's offsets.
     *
     * @param gender code ("1" male, "2" female); nation code ("01" Han); dates yyyyMMdd (to may be "长期")
     */
    public IdCardChip(byte[] serial, String name, String gender, String nation, String birth, String address,
                      String number, String authority, String from, String to, byte[] photo, byte[] finger) {
        this(serial, text(name, 0, 30, gender, 30, 2, nation, 32, 4, birth, 36, 16, address, 52, 70, number, 122, 36,
                authority, 158, 30, from, 188, 16, to, 204, 16), photo, finger);
    }

    /** A card with a text built by the caller (foreigner "I" or HK/Macau/Taiwan "J" layouts). */
    public IdCardChip(byte[] serial, byte[] text, byte[] photo, byte[] finger) {
        this.serial = serial.clone();
        this.text = new byte[256];
        System.arraycopy(text, 0, this.text, 0, Math.min(256, text.length));
        this.photo = new byte[1024];
        System.arraycopy(photo, 0, this.photo, 0, Math.min(1024, photo.length));
        this.finger = finger;
    }

    /**
     * Builds a 256-byte text: groups of (value, offset, length in bytes), UCS-2LE, space-padded.
     */
    public static byte[] text(Object... fields) {
        byte[] text = new byte[256];
        for (int i = 0; i + 1 < 256; i += 2) {
            text[i] = ' ';
        }
        for (int f = 0; f + 2 < fields.length; f += 3) {
            String value = String.valueOf(fields[f]);
            int off = (Integer) fields[f + 1];
            int len = (Integer) fields[f + 2];
            byte[] chars = value.getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(chars, 0, text, off, Math.min(len, chars.length));
        }
        return text;
    }

    public byte[] serial() {
        return serial.clone();
    }

    public byte[] text() {
        return text.clone();
    }

    /** Answers one APDU (data ‖ SW). */
    public synchronized byte[] process(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x67, 0x00);
        }
        int ins = apdu[1] & 0xFF;
        if (apdu[0] == 0x00 && ins == 0xCA) {
            return concat(serial, sw(0x90, 0x00));
        }
        if (apdu[0] == 0x00 && ins == 0xA4 && apdu.length >= 7) {
            int fid = (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF);
            selected = fid == 0x0101 ? text : fid == 0x0102 ? photo : fid == 0x0103 ? finger : null;
            if (selected == null) {
                return sw(0x6A, 0x82);
            }
            return new byte[]{0x62, 0x04, (byte) 0x80, 0x02, (byte) (selected.length >> 8), (byte) selected.length,
                    (byte) 0x90, 0x00};
        }
        if (apdu[0] == 0x00 && ins == 0xB0) {
            if (selected == null) {
                return sw(0x69, 0x86);
            }
            int off = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
            int le = apdu.length > 4 ? (apdu[4] & 0xFF) : 0;
            le = le == 0 ? 256 : le;
            if (off >= selected.length) {
                return sw(0x6B, 0x00);
            }
            int n = Math.min(le, selected.length - off);
            byte[] data = new byte[n];
            System.arraycopy(selected, off, data, 0, n);
            return concat(data, sw(0x90, 0x00));
        }
        return sw(0x6D, 0x00);
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
