/*
 * Turns byte arrays into uppercase hex text, with an option to put a space between bytes, and
 * strips trailing 'F' padding from strings. Both toHex overloads delegate to toHexRange over the
 * whole array. toHexRange writes each byte as two digits through appendHexByte and hexDigit.
 */
package com.renletro.emv2;

public class HexUtil3
{

    public HexUtil3()
    {
    }

    /**
     * Only the low four bits of i pick the digit, so any int maps into the table; for example,
     * 0x3C gives 'C'.
     */
    public static char hexDigit(int i)
    {
        return HEX_DIGITS[i & 15];
    }

    /** Removes trailing 'F' padding characters. */
    public static String stripPadding(String v)
    {
        int i;
        // Scans back from the end while the character is 'F'. For example, "12FF" gives "12", and
        // an all-'F' string gives "".
        for(i = v.length(); i > 0 && v.charAt(i - 1) == 'F'; i--);
        return v.substring(0, i);
    }

    public static String toHex(byte bytes[])
    {
        return bytes != null ? toHexRange(bytes, 0, bytes.length, true) : null;
    }

    public static String toHex(byte bytes[], boolean withSpaces)
    {
        return bytes != null ? toHexRange(bytes, 0, bytes.length, withSpaces) : null;
    }

    /**
     * Index i is inclusive and j is exclusive. The byte at i is always written when the array is
     * non-empty, so i must be a valid index. With spaces, {0x1F, (byte)0xA0} becomes "1F A0".
     */
    public static String toHexRange(byte bytes[], int i, int j, boolean withSpaces)
    {
        if (bytes == null)
        {
            return null;
        } else if (bytes.length == 0)
        {
            return "";
        } else
        {
            StringBuffer buffer = new StringBuffer();
            // The first byte is written before the loop so separators appear only between bytes,
            // never at the end.
            appendHexByte(buffer, bytes[i]);
            for (int k = i + 1; k < j; k++)
            {
                if (withSpaces)
                {
                    buffer.append(' ');
                }
                appendHexByte(buffer, bytes[k]);
            }

            return buffer.toString();
        }
    }

    public static final char HEX_DIGITS[] = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'
    };
    private static final char SPACES[] = {
        ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' '
    };

    private static void appendHexByte(StringBuffer buffer, byte value)
    {
        // The shift sign-extends negative bytes, but hexDigit masks to four bits, so (byte)0xA0
        // still gives 'A' and then '0'.
        buffer.append(hexDigit(value >> 4));
        buffer.append(hexDigit(value));
    }

}
