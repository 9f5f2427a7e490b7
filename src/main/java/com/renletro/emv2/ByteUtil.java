/*
 * Converts between byte arrays and hexadecimal text, both for log output and for decoding
 * parameter values. EmvParamLoader parses the output of toHexString as a decimal number, so
 * BCD-coded amounts become their numeric values.
 */
package com.renletro.emv2;

public class ByteUtil {
    /**
     * Turns each of the first len bytes into two uppercase digits followed by a space, including
     * after the last byte: {0x0A, 0xFF} gives "0A FF ". len must not exceed data.length.
     */
    public static String toSpacedHex(byte[] data, int len) {
        StringBuilder builder = new StringBuilder();
        int mask = 0xFF;
        int i;
        int[] values = new int[len];
        String[] str = new String[len];

        for (i = 0; i < len; i++) {
            values[i] = data[i] & mask;
            str[i] = Integer.toHexString(values[i]);
            while (str[i].length() < 2)
                str[i] = 0 + str[i];
            builder.append(str[i]);
            builder.append(" ");
        }
        String hex = new String(builder);
        hex = hex.toUpperCase();
        return hex;
    }

    /**
     * Scans linearly and stops at the first match; an empty array gives false.
     */
    public static boolean containsByte(byte[] data, byte what) {
        boolean result = false;
        for (int i = 0; i < data.length; i++) {
            if(data[i] == what) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Maps '0'-'9', 'A'-'F' and 'a'-'f' to 0-15, and any other character to 0xFFFF.
     */
    private static char hexDigitValue(char digit) {
        if (digit >= 0x30 && digit <= 0x39)
            digit -= 0x30;
        else if (digit >= 0x41 && digit <= 0x46)
            digit = (char) (digit - 0x41 + 10);
        else if (digit >= 0x61 && digit <= 0x66)
            digit = (char) (digit - 0x61 + 10);
        else
            digit = (char) 0xFFFF;
        return digit;
    }

    public static byte[] hexStringToBytes(String hexstr, int size) {

        byte[] b = null;

        // size counts characters, so an odd size returns null; "1A2B" with size 4 gives {0x1A,
        // 0x2B}.
        if (size % 2 > 0) {
            b = null;
        } else {
            b = new byte[size / 2];

            for (int i = 0, z = 0; z < size; i++, z += 2) {

                b[i] = (byte) (hexDigitValue(hexstr.charAt(z)) * 16
                        + hexDigitValue(hexstr.charAt(z + 1)));
            }
        }
        return b;
    }

    public static String toHexString(byte[] bts, int offset, int count) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < count; i++) {
            // Masking with 0xF0 before the shift keeps the sign of a negative byte out of the high
            // digit; {0x12, 0x34} gives "1234", with no separators.
            int bi = (bts[i + offset] & 0xf0) >> 4;
            buf.append(Integer.toHexString(bi));
            bi = bts[i + offset] & 0x0f;
            buf.append(Integer.toHexString(bi));
        }
        String record = buf.toString().toUpperCase();
        return record;
    }
}
