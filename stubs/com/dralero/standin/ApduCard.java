// Stand-in for a smart card's chip (contactless card, PSAM or contact IC card) behind the dralero card
// services: a file tree (MF 3F00, DFs by FID/AID, transparent EFs) answering ISO 7816-4 APDUs from its data.
package com.dralero.standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApduCard {

    private static final class Node {
        final String fid;
        final byte[] aid;
        final boolean dedicated;
        final Node parent;
        final List<Node> children = new ArrayList<>();
        byte[] content;

        Node(String fid, byte[] aid, boolean dedicated, Node parent) {
            this.fid = fid;
            this.aid = aid;
            this.dedicated = dedicated;
            this.parent = parent;
        }
    }

    private final byte[] historical;
    private final Node mf = new Node("3F00", null, true, null);
    private final SecureRandom random = new SecureRandom();
    private Node lastDf = mf;
    private Node currentDf = mf;
    private Node currentEf;

    public ApduCard(byte[] historicalBytes) {
        this.historical = historicalBytes.clone();
    }

    /** Adds a DF under the MF; the EFs added next go into it. */
    public ApduCard df(String fid, byte[] aid) {
        Node df = new Node(fid.toUpperCase(), aid, true, mf);
        mf.children.add(df);
        lastDf = df;
        return this;
    }

    /** Adds a transparent EF to the DF added last (or to the MF). */
    public ApduCard ef(String fid, byte[] content) {
        Node ef = new Node(fid.toUpperCase(), null, false, lastDf);
        ef.content = content.clone();
        lastDf.children.add(ef);
        return this;
    }

    /** ATR: 3B, T0 = number of historical bytes, the historical bytes. */
    public byte[] atr() {
        byte[] atr = new byte[2 + historical.length];
        atr[0] = 0x3B;
        atr[1] = (byte) historical.length;
        System.arraycopy(historical, 0, atr, 2, historical.length);
        return atr;
    }

    /** Power-on: the MF is selected again. */
    public synchronized void reset() {
        currentDf = mf;
        currentEf = null;
    }

    public synchronized byte[] transmit(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        if (apdu[0] != 0x00) {
            return sw(0x6E00);
        }
        switch (apdu[1] & 0xFF) {
            case 0xA4:
                return select(apdu);
            case 0xB0:
                return readBinary(apdu);
            case 0xD6:
                return updateBinary(apdu);
            case 0x84:
                return getChallenge(apdu);
            default:
                return sw(0x6D00);
        }
    }

    private byte[] select(byte[] apdu) {
        byte[] data = body(apdu);
        if (data == null) {
            return sw(0x6700);
        }
        Node found = null;
        if (apdu[2] == 0x04) {
            for (Node df : mf.children) {
                if (df.aid != null && Arrays.equals(df.aid, data)) {
                    found = df;
                }
            }
        } else {
            String fid = hex(data);
            if (fid.equals(mf.fid)) {
                found = mf;
            } else {
                found = child(currentDf, fid);
                if (found == null) {
                    found = child(mf, fid);
                }
            }
        }
        if (found == null) {
            return sw(0x6A82);
        }
        if (found.dedicated) {
            currentDf = found;
            currentEf = null;
        } else {
            currentDf = found.parent;
            currentEf = found;
        }
        return sw(0x9000);
    }

    private byte[] readBinary(byte[] apdu) {
        if (currentEf == null) {
            return sw(0x6A82);
        }
        int offset = ((apdu[2] & 0x7F) << 8) | (apdu[3] & 0xFF);
        if (offset >= currentEf.content.length) {
            return sw(0x6B00);
        }
        int le = apdu.length > 4 ? (apdu[4] & 0xFF) : 0;
        int len = Math.min(le == 0 ? 256 : le, currentEf.content.length - offset);
        byte[] out = new byte[len + 2];
        System.arraycopy(currentEf.content, offset, out, 0, len);
        out[len] = (byte) 0x90;
        return out;
    }

    private byte[] updateBinary(byte[] apdu) {
        byte[] data = body(apdu);
        if (data == null) {
            return sw(0x6700);
        }
        if (currentEf == null) {
            return sw(0x6A82);
        }
        int offset = ((apdu[2] & 0x7F) << 8) | (apdu[3] & 0xFF);
        if (offset + data.length > currentEf.content.length) {
            return sw(0x6B00);
        }
        System.arraycopy(data, 0, currentEf.content, offset, data.length);
        return sw(0x9000);
    }

    private byte[] getChallenge(byte[] apdu) {
        int le = apdu.length > 4 ? (apdu[4] & 0xFF) : 0;
        byte[] out = new byte[le + 2];
        byte[] challenge = new byte[le];
        random.nextBytes(challenge);
        System.arraycopy(challenge, 0, out, 0, le);
        out[le] = (byte) 0x90;
        return out;
    }

    /** The command data (Lc bytes after the header), or null if Lc does not match. */
    private static byte[] body(byte[] apdu) {
        if (apdu.length < 5) {
            return null;
        }
        int lc = apdu[4] & 0xFF;
        if (apdu.length < 5 + lc) {
            return null;
        }
        return Arrays.copyOfRange(apdu, 5, 5 + lc);
    }

    private static Node child(Node df, String fid) {
        for (Node n : df.children) {
            if (n.fid.equals(fid)) {
                return n;
            }
        }
        return null;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }
}
