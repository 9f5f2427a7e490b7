// Stand-in for a GSM SIM (GSM 11.11 commands, class A0) carrying the mobile operator's card-issuing applet: the files
// MF 3F00 {EF 2FE2 ICCID, EF 2F02, DF 7F10 {EF 6F40 MSISDN, EF 6F42 SMSP}, DF 7F20 {EF 6F07 IMSI}, DF 7FF0 {EF 6F07 IMSI}},
// built from the constructor (a blank card has FF in the IMSI files), UPDATE RECORD and the operator's IMSI write (A0 F4),
// and the applet's envelope/fetch, whose answer carries the CRC32 of the envelope it was given.
package stub.device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class SimCardChip {

    private static final int MF = 0x3F00;

    /** file id -> parent DF id */
    private static final Map<Integer, Integer> PARENT = new HashMap<>();

    static {
        PARENT.put(0x2FE2, MF);
        PARENT.put(0x2F02, MF);
        PARENT.put(0x7F10, MF);
        PARENT.put(0x7F20, MF);
        PARENT.put(0x7FF0, MF);
    }

    private final byte[] iccid;
    private final byte[] ef2F02;
    private final byte[] msisdn = filled(28);
    private final byte[] smsp = filled(40);
    private final byte[] imsi7F20;
    private final byte[] imsi7FF0;
    private byte[] envelope = new byte[0];

    private int currentDf = MF;
    private byte[] currentEf;
    private int currentFid = MF;

    /**
     * @param iccidDigits 20 ICCID digits
     * @param imsi        15 IMSI digits, or null/"" for a blank card
     * @param ef2F02      the 10 bytes of EF 2F02
     */
    public SimCardChip(String iccidDigits, String imsi, byte[] ef2F02) {
        this.iccid = swappedBcd(iccidDigits);
        this.ef2F02 = Arrays.copyOf(ef2F02, 10);
        this.imsi7F20 = imsi == null || imsi.isEmpty() ? filled(9) : swappedBcd("809" + imsi);
        this.imsi7FF0 = this.imsi7F20.clone();
    }

    /** Answers one APDU (data ‖ SW). */
    public synchronized byte[] process(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x67, 0x00);
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p3 = apdu.length > 4 ? apdu[4] & 0xFF : 0;
        if (cla == 0x00 && ins == 0xA4 && apdu.length >= 7) {
            int fid = fid(apdu, 5);
            if (fid == 0x2F02) {
                currentEf = ef2F02;
                return sw(0x90, 0x00);
            }
            return sw(0x6A, 0x82);
        }
        if (cla == 0x00 && ins == 0xB0) {
            return currentEf == null ? sw(0x69, 0x86) : read(currentEf, p3);
        }
        if (cla != 0xA0) {
            return sw(0x6E, 0x00);
        }
        switch (ins) {
            case 0xA4:
                return select(apdu.length >= 7 ? fid(apdu, 5) : -1);
            case 0xC0:
                return read(header(), p3);
            case 0xB0:
                return currentEf == null ? sw(0x94, 0x00) : read(currentEf, p3);
            case 0xB2:
                return currentEf == null ? sw(0x94, 0x00) : read(currentEf, p3);
            case 0xDC:
                if (currentEf == null) {
                    return sw(0x94, 0x00);
                }
                System.arraycopy(apdu, 5, currentEf, 0, Math.min(currentEf.length, Math.min(p3, apdu.length - 5)));
                return sw(0x90, 0x00);
            case 0xF4:
                if (p3 < 18 || apdu.length < 23) {
                    return sw(0x67, 0x00);
                }
                System.arraycopy(apdu, 5, imsi7F20, 0, 9);
                System.arraycopy(apdu, 14, imsi7FF0, 0, 9);
                return sw(0x90, 0x00);
            case 0x10:
            case 0x14:
                return sw(0x90, 0x00);
            case 0xC2:
                envelope = Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + p3));
                return sw(0x91, 0x13);
            case 0x12:
                CRC32 crc = new CRC32();
                crc.update(envelope);
                long c = crc.getValue();
                byte[] command = {(byte) 0xD0, 0x11, (byte) 0x81, 0x03, 0x01, 0x21, (byte) 0x81, (byte) 0x82, 0x02,
                        (byte) 0x81, 0x02, (byte) 0x8D, 0x06, 0x04, 0x30,
                        (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c};
                return read(command, p3);
            default:
                return sw(0x6D, 0x00);
        }
    }

    private byte[] select(int fid) {
        if (fid == MF || (PARENT.containsKey(fid) && isDf(fid))) {
            currentDf = fid;
            currentFid = fid;
            currentEf = null;
            return sw(0x9F, 0x16);
        }
        byte[] ef = ef(currentDf, fid);
        if (ef == null) {
            return sw(0x94, 0x04);
        }
        currentFid = fid;
        currentEf = ef;
        return sw(0x9F, 0x0F);
    }

    private byte[] ef(int df, int fid) {
        if (df == MF && fid == 0x2FE2) return iccid;
        if (df == MF && fid == 0x2F02) return ef2F02;
        if (df == 0x7F10 && fid == 0x6F40) return msisdn;
        if (df == 0x7F10 && fid == 0x6F42) return smsp;
        if (df == 0x7F20 && fid == 0x6F07) return imsi7F20;
        if (df == 0x7FF0 && fid == 0x6F07) return imsi7FF0;
        return null;
    }

    private static boolean isDf(int fid) {
        return (fid >> 8) == 0x7F;
    }

    /** GSM 11.11 file header: size, file id, type (01 MF, 02 DF, 04 EF). */
    private byte[] header() {
        int size = currentEf == null ? 0 : currentEf.length;
        int type = currentEf != null ? 0x04 : currentDf == MF ? 0x01 : 0x02;
        byte[] h = new byte[currentEf == null ? 0x16 : 0x0F];
        h[2] = (byte) (size >> 8);
        h[3] = (byte) size;
        h[4] = (byte) (currentFid >> 8);
        h[5] = (byte) currentFid;
        h[6] = (byte) type;
        return h;
    }

    private static byte[] read(byte[] data, int le) {
        int n = Math.min(le == 0 ? data.length : le, data.length);
        byte[] r = Arrays.copyOf(data, n + 2);
        r[n] = (byte) 0x90;
        r[n + 1] = 0x00;
        return r;
    }

    private static int fid(byte[] apdu, int off) {
        return (apdu[off] & 0xFF) << 8 | (apdu[off + 1] & 0xFF);
    }

    /** Digits as BCD with the two digits of each byte swapped (the SIM's storage of ICCID and IMSI). */
    private static byte[] swappedBcd(String digits) {
        byte[] b = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < b.length; i++) {
            int lo = Character.digit(digits.charAt(2 * i), 16);
            int hi = 2 * i + 1 < digits.length() ? Character.digit(digits.charAt(2 * i + 1), 16) : 0xF;
            b[i] = (byte) (hi << 4 | lo);
        }
        return b;
    }

    private static byte[] filled(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 0xFF);
        return b;
    }

    private static byte[] sw(int sw1, int sw2) {
        return new byte[]{(byte) sw1, (byte) sw2};
    }
}
