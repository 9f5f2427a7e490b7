/*
 * Reads the card number, the three characters after the separator, and the expiry from track 2
 * text held as bytes, and masks a card number for display. '=' is the separator; extractPan and
 * extractExpiry also accept 'D'.
 */
package com.renletro.emv2;

public class CardUtil {
    public static String maskCardNo(String cardNo, boolean shouldMask) {
        // if the input data is invalid,
        // return an empty string
        String tmp = cardNo;
        if (tmp == null) {
            tmp = "";
        } else if ((tmp.length() < 13) || (tmp.length() > 20)) {
            tmp = "";
        } else {

            // Keeps the first six and the last four digits. With shouldMask, "6222021234567890"
            // becomes "622202******7890"; without it the number comes back unchanged.
            String left = tmp.substring(0, 6);
            String right = tmp.substring(tmp.length() - 4);
            if (shouldMask) {
                String starStr = "*******************";
                // At most 20 - 10 = 10 stars are ever needed, which fits in the 19-character
                // pattern.
                String starredStr = starStr.substring(0, tmp.length() - 10);
                tmp = left + starredStr + right;
            }
        }
        return tmp;
    }

    public static String extractCode(byte[] t2data) {
        String track2Data = new String(t2data);
        String sc = null;

        if (track2Data == null)
            sc = "000";
        else {
            // Skips '=' and the four characters after it, then takes the next three:
            // "...=25121010000" gives "101". If there is no '=', or fewer than eight characters
            // from '=' onward, the result is "000".
            int idx = track2Data.indexOf("=", 0);
            if (idx < 0)
                sc = "000";
            else if (track2Data.length() < (8 + idx))
                sc = "000";
            else
                sc = track2Data.substring(idx + 5, idx + 8);
        }
        return sc;
    }

    public static String extractPan(byte[] t2data, int t2len) {
        int count = 0;
        // Counts leading bytes until it meets '=', 'D', t2len or 19, whichever comes first, so the
        // card number has at most 19 characters.
        for (int i = 0; i < t2len; i++) {
            if (i < 19 && (t2data[i] != '=' && t2data[i] != 'D')) {
                count++;
            } else {
                break;
            }
        }
        String pan = new String(t2data, 0, count);
        return pan;
    }

    public static String extractExpiry(byte[] t2data) {
        String track2Data = new String(t2data);
        String expDate = "0000";

        if (track2Data == null)
            expDate = "0000";
        else {
            int idx = 0;
            if (track2Data.contains("=")) {
                idx = track2Data.indexOf("=", 0);
            } else if (track2Data.contains("D")) {
                idx = track2Data.indexOf("D", 0);
            }
            // Swaps the two halves of the four characters after the separator, so "=2512" gives
            // "1225". If neither separator is found, idx stays 0. Fewer than four characters after
            // idx make substring throw StringIndexOutOfBoundsException.
            expDate = track2Data.substring(idx + 3, idx + 5) + track2Data.substring(idx + 1, idx + 3);
        }
        return expDate;
    }
}
