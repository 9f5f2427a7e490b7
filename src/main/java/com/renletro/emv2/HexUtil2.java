/*
 * Converts between ASCII hex digits and packed nibbles, and dumps bytes as uppercase hex.
 * EmvParamLoader packs the digit strings of EmvConfigData into TLV bytes with it and repacks CAPK
 * expiry dates.
 */
package com.renletro.emv2;

public class HexUtil2 {
    /**
     * Writes one ASCII character per nibble, adding 0x30 for 0-9 and 0x37 for 10-15; start
     * advances only after a low nibble. With an odd count and paddingFirst, i starts at 1 so the
     * first high nibble is skipped: 3 over 0A BC gives "ABC", and without padding 3 over AB C0
     * gives "ABC" as well.
     */
    public static void unpackNibblesInto(byte[] b, int start, byte[] result, int resultIndex, int nibbleCount, boolean paddingFirst) {
        int inc = 0;
        int outLen = nibbleCount;
        if ((outLen % 2) == 1 && paddingFirst) {
            outLen += 1;
            inc = 1;
        }
        for (int i = inc; i < outLen; i++) {
            int d;
            if ((i %2) == 1) {
                d = b[start++] & 0x0F;
            } else {

                d = b[start] >> 4 & 0x0F;
            }
            result[resultIndex++] = (byte) d;
            result[resultIndex - 1] += (byte) (result[resultIndex - 1] > 9 ? 0x37 : 0x30);
        }
    }

    public static byte[] unpackNibbles(byte[] b, int off, int count, boolean leftPad) {
        byte[] result = new byte[count];
        unpackNibblesInto(b, off, result, 0, count, leftPad);
        return result;
    }

    public static void packNibblesInto(byte[] source, int start, int count, byte[] dest, int destStart, boolean pad) {
        // 0x55 means no high nibble is waiting; digit values here stay below it. With an odd count
        // and pad, the starting 0 is a waiting zero nibble, so "ABC" packs to 0A BC, while without
        // pad it packs to AB C0.
        int val = 0x55;
        if ((count & 0x1) == 1 && pad) {
            val = 0x00;
        }
        for (int i = 0; i < count; i++) {
            int b;
            // Bytes below '0' count as digit 0.
            if(source[start] >= 'a') {
                b = source[start] - 0x61 + 10;
            }else if(source[start] >= 'A') {
                b = source[start] - 0x41 + 10;
            }else if(source[start] >= '0') {
                b = source[start] - 0x30;
            }else {
                b = 0;
            }
            if (val != 0x55) {
                dest[destStart++] = (byte) (val << 4 | b);
                val = 0x55;
            } else {
                val = b;
            }
            start++;
        }
        if(val != 0x55) {
            dest[destStart] = (byte)(val<<4);
        }
    }

    public static byte[] packNibbles(byte[] b, int off, int count, boolean rightPad) {
        // (count + 1) / 2 covers the odd case either way: 3 digits need 2 bytes.
        byte[] result = new byte[(count+1) / 2];
        packNibblesInto(b, off, count, result, 0, rightPad);
        return result;
    }

    public static String bytesToHex(byte[] data, int lenToDump) {
        // A null array gives null; lenToDump must not exceed data.length.
        if (data == null) {
            return null;
        } else {
            final String hexChars = "0123456789abcdef";
            StringBuilder sb = new StringBuilder(2 * lenToDump);
            for (int i = 0; i < lenToDump; i += 1) {
                sb.append(hexChars.charAt((data[i] >> 4) & 0xF));
                sb.append(hexChars.charAt(data[i] & 0xF));
            }
            String result = sb.toString();
            result = result.toUpperCase();
            return result;
        }
    }
}
