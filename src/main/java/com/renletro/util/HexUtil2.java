/*
 * Converts between byte arrays and hexadecimal text: compact or grouped hex strings, parsing hex
 * back into bytes, and a multi-line dump with offsets and a readable-character column. hexDump
 * splits the range into rows and hexRow formats each row, padding short rows so the columns line
 * up.
 */
package com.renletro.util;

/**
 * Hex工具类
 *
 */
public class HexUtil2 {

    static private byte hexValue(char hex) {
        // Gives the digit's index in the upper-case digit set, or -1 for any other character, so
        // callers must upper-case the input first.
        return (byte) ("0123456789ABCDEF".indexOf(hex));
    }

    /**
     * 将byte格式的数据转换为hex字符串
     *
     * @param bytes
     *            源byte数组
     * @param start
     *            起始偏移位置
     * @param length
     *            长度
     * @return 返回Hex字符串
     */
    public static String toHex(byte[] bytes, int start, int length) {
        // Produces rows of 16 bytes with the readable column.
        return hexDump(bytes, start, length, 16, true);
    }

    /**
     * 将byte数据转换为带空格的hex字符串
     *
     * @param bytes
     *            源byte数组
     * @param group
     *            每组间距
     * @param start
     *            起始偏移位置
     * @param length
     *            长度
     * @return 返回Hex字符串
     */
    public static String toSpacedHex(byte[] bytes, int group, int start, int length) {
        StringBuilder hex = new StringBuilder("");

        // Returns null for a null or empty array, and an empty string when start is at or past the
        // end.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        // A negative group falls back to 4, and 0 means no spaces; e.g. bytes 01 02 03 04 05 with
        // group 2 give 0102 0304 05.
        if (group < 0) {
            group = 4;
        }

        for (int k = start; k < start + length && k < bytes.length; k++) {
            // 转换为字符十六进制
            if (group > 0 && (k - start) % group == 0 && k > start) {
                hex.append(" ");
            }

            // Masking with 0xff keeps negative bytes to two digits, e.g. -1 becomes ff, and a
            // single digit gets a leading 0.
            String h = Integer.toHexString(bytes[k] & 0xff);

            if (h.length() < 2) {
                hex.append('0');
            }

            hex.append(h.toUpperCase());
        }

        return hex.toString();
    }

    /**
     * hex字符串转换为byte数组
     *
     * @param hexString
     *            源hex字符串
     * @return 返回byte数组
     */
    public static byte[] fromHex(String hexString) {
        byte[] buffer = null;
        if (hexString == null || hexString.equals("")) {
            return null;
        }

        String dump = hexString.toUpperCase();

        // An odd trailing character is ignored, so 0A1 gives the single byte 0x0A.
        int index, len = dump.length() / 2;

        buffer = new byte[len];

        char[] charDump = dump.toCharArray();

        for (index = 0; index < len; index++) {
            int f = HexUtil2.hexValue(charDump[index * 2]) << 4;
            buffer[index] = (byte) (f | HexUtil2.hexValue(charDump[index * 2 + 1]));
        }

        return buffer;
    }

    /**
     * 将byte格式的数据转换为hex字符串
     *
     * @param bytes
     *            源byte数组
     * @param start
     *            起始偏移位置
     * @param length
     *            长度
     * @param per
     *            每次转换长度
     * @param readable
     *            是否显示可读字符
     * @return 返回hex字符串
     */
    public static String hexDump(byte[] bytes, int start, int length, int per, boolean readable) {
        StringBuilder dump = new StringBuilder();

        // A length of 0 or less means everything from start to the end; a positive length is not
        // clipped to the array, but the loop stops at the array's end.
        length = (length <= 0) ? (bytes.length - start) : length;
        // A per of 0, a negative per, or one larger than length puts the whole range on one row;
        // e.g. length 32 and per 16 give rows at offsets 0x000000 and 0x000010.
        int step = (per > 0 && per <= length) ? per : length;

        for (int k = start; k < start + length && k < bytes.length; k += step) {
            String off = Integer.toHexString(k);

            // Offsets are zero-padded to six hex digits.
            if (off.length() < 6) {
                int z;

                for (z = off.length(); z < 6; z++) {
                    off = "0" + off;
                }
            }

            // A newline ends each row only when per is positive.
            dump.append("0x").append(off.toUpperCase()).append(" ").append(HexUtil2.hexRow(bytes, k, step, step, readable))
                    .append((per > 0 ? "\n" : ""));
        }

        return dump.toString();
    }

    private static String hexRow(byte[] bytes, int start, int length, int per, boolean readable) {
        String dump = "", readables = "";
        int k;

        for (k = start; k < start + length && k < bytes.length; k++) {
            int v = bytes[k];

            // Integer.toHexString sign-extends negative bytes to eight digits, so only the last
            // two are kept, e.g. -1 gives FF.
            String h = Integer.toHexString(v).toUpperCase();

            if (h.length() < 2) {
                h = "0" + h;
            } else if (h.length() > 2) {
                h = h.substring(h.length() - 2, h.length());
            }

            // 转换为字符十六进制
            dump += h + " ";

            // Bytes of 0x80 and above are negative here, fall below 33 and so show as dots.
            if (readable) {
                // 可见字符原样显示（数字和反引号除外），其余显示为点
                readables += (v >= 33 && (v <= 47 || v >= 58) && v != 96 && v <= 126) ? (char) (v & 0xff)
                        : ".";
            }
        }

        // A short last row is padded with three spaces per missing byte so its readable column
        // lines up with full rows; e.g. 4 bytes in a 16-byte row add 12 pads.
        if (k - start < per) {
            for (k = k - start; k < per; k++) {
                dump += "   ";
            }
        }

        return (readable ? dump + "    " + readables : dump);
    }
}
