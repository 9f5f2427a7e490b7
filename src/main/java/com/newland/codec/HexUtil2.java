/*
 * Precomputed tables map every byte value to its uppercase high and low hex digit, so formatting
 * is two array lookups per byte.
 */
package com.newland.codec;

public class HexUtil2 {
    private static final byte[] highNibbleChars;
    private static final byte[] lowNibbleChars;

    private static final byte[] HEX_DIGITS = new byte[]{
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    static {
        highNibbleChars = new byte[256];
        lowNibbleChars = new byte[256];

        for (int i = 0; i < 256; ++i) {
            highNibbleChars[i] = HEX_DIGITS[i >>> 4 & 0xf];
            lowNibbleChars[i] = HEX_DIGITS[i & 0xf];
        }
    }

    public static String toHexString(byte[] buff) {
        // Null or empty input gives "" here but "empty" from the three-argument form.
        return (buff == null) || (buff.length == 0) ? "" : toHexString(buff, 0, buff.length);
    }

    /**
     * Formats up to len bytes starting at start as space separated hex pairs.
     */
    public static String toHexString(byte[] buff, int start, int len) {
        if ((buff == null) || (buff.length == 0))
            return "empty";
        // An offset past the end returns a message string instead of throwing.
        if (start >= buff.length)
            return "out of length,totallen:" + buff.length + ",offset:" + start;
        StringBuffer sb = new StringBuffer();
        // The first byte is always written, even when len is 0 or less; the loop adds later bytes
        // while inside both the array and len, so {0x0A, 0xFF} with start 0 and len 2 gives "0A
        // FF".
        int hexindex = buff[start] & 0xFF;
        sb.append((char) highNibbleChars[hexindex]).append(
                (char) lowNibbleChars[hexindex]);
        for (int i = start + 1;
             (i < buff.length) && (i - start < len); i++) {
            sb.append(' ');
            hexindex = buff[i] & 0xFF;
            sb.append((char) highNibbleChars[hexindex]).append(
                    (char) lowNibbleChars[hexindex]);
        }
        return sb.toString();
    }

}
