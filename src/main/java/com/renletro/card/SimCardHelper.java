/*
 * Drives a SIM card by sending hex-string APDU commands through transmitApdu to the
 * ReaderCallbackHandler held in cardConnection. It checks that a card is blank, reads identifiers
 * from its files, and writes an IMSI, an SMS centre number and a phone number, then reads each
 * back to confirm it. File reads and updates first select a path down from the root 3F00, so a
 * method does not depend on which file an earlier call left selected. Card operations report their
 * outcome as status strings or small integer codes. The static parseTlvList and parseTlvMap decode
 * BER-TLV hex for readPanAndExpiry.
 */
package com.renletro.card;

import android.annotation.SuppressLint;
import android.util.Log;

import com.renletro.reader.ReaderUtil;
import com.renletro.util.HexUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"DefaultLocale"})
public class SimCardHelper {
    // Tag used for every Log call in this class, including the two static TLV parsers.
    private static final String logTag = SimCardHelper.class.getSimpleName();

    // Card link used by transmitApdu for each exchange, and by readPhoneNumber to power the card
    // off after a successful read.
    ReaderCallbackHandler cardConnection;

    @SuppressLint({"HandlerLeak"})
    public SimCardHelper(ReaderCallbackHandler cardConnection) {
        this.cardConnection = cardConnection;
    }

    // Builds an int from at most four bytes. An out-of-range offset falls back to 0, and length is
    // clipped to the bytes left after offset. Missing high bytes are filled with zero, so the
    // result is unsigned for fewer than four bytes. Example: big-endian over {0x07} gives buffer
    // 00 00 00 07, so 7; a byte 0x8C gives 140, not -116.
    private int bytesToInt(boolean bigEndian, int offset, int length, byte... bytes) {
        int count = 4;
        int index = 0;
        byte[] buffer = new byte[4];
        if (offset < 0 || offset >= bytes.length) {
            offset = 0;
        }
        // When length reaches or passes the end, this leaves only the bytes from offset onward;
        // for one byte at offset 0 it resets length to 1.
        if (offset + length >= bytes.length) {
            length = bytes.length - offset;
        }
        if (length <= 4) {
            count = length;
        }
        // Fills the buffer from its last slot backwards, so the lowest-order byte always lands in
        // buffer[3]. For little-endian with count 2, buffer[2] gets bytes[offset+1] and buffer[3]
        // gets bytes[offset].
        for (int pos = 3; pos >= 0; pos--) {
            if (bigEndian) {
                buffer[3 - pos] = count > pos ? bytes[offset + count - 1 - pos] : (byte) 0;
            } else {
                buffer[3 - pos] = count > pos ? bytes[offset + pos] : (byte) 0;
            }
        }
        int value = 0;
        for (; index < buffer.length; index++) {
            value = value << 8 | buffer[index] & 0xff;
        }
        return value;
    }

    // Failure string used by doWriteCard, for example "8986...||-7||message"; success is the bare
    // string "0".
    private String buildResult(String iccid, String code, String message) {
        return iccid + "||" + code + "||" + message;
    }

    // Writes a blank card: it first confirms the ICCID on the card matches iccid, then runs the
    // script commands, writes the IMSI and, if a phone number is given, writes it. Each value is
    // then read back from its files. The return is "0" on success or a buildResult string whose
    // code marks the failing stage: -5 read, -2 wrong card, -6 script format, -7 script command,
    // -8 IMSI write, -9 phone write, -10 IMSI check, -11 SMS centre check, -12 phone check.
    private String doWriteCard(String script, String iccid, String imsi, String phoneNumber) {
        transmitApdu("A0A40000023F00");
        transmitApdu("A0A40000022FE2");
        // Reads 10 bytes of the ICCID file selected above: 20 hex characters of data plus the
        // 4-character status word, hence the 24-character check below.
        String iccidResponse = transmitApdu("A0B000000A");
        String result;
        if (iccidResponse == null || iccidResponse.length() != 24) {
            result = buildResult(iccid, "-5", "读卡失败");
        } else if (!iccidResponse.endsWith("9000")) {
            result = buildResult(iccid, "-5", "读卡失败");
        } else {
            // The card stores ICCID digits with each pair swapped, so swapping back gives the form
            // the caller passes in iccid.
            String cardIccid = swapNibbles(iccidResponse.substring(0, 20));
            System.out.println(cardIccid);
            if (cardIccid.equalsIgnoreCase(iccid)) {
                // The script is "!"-separated entries of the form "command,flag,,expected". The
                // text before the first "!" is skipped because the loop starts at index 1.
                String[] lines = script.split("!");
                String lastCommand = null;
                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i];
                    int indexOf = line.indexOf(",,");
                    if (-1 == indexOf) {
                        return buildResult(iccid, "-6", "写卡脚本格式解析返回字符错误！");
                    }
                    // Spaces are removed from the expected response so that "90 00" in the script
                    // matches "9000" from the card.
                    String expected = line.substring(indexOf + 2).replace(" ", "");
                    String head = line.substring(0, indexOf);
                    int commaIndex = head.indexOf(",");
                    if (-1 == commaIndex) {
                        return buildResult(iccid, "-6", "写卡脚本格式解析脚本命令错误！");
                    }
                    // The command is the text before the first comma. The last one is kept after
                    // the loop, because the SMS centre check treats it as the record update whose
                    // data must be read back.
                    lastCommand = head.substring(0, commaIndex);
                    String response = transmitApdu(lastCommand);
                    // "9FXX" accepts any response starting 9F, whatever its length byte; any other
                    // expected value must match the whole response, ignoring case.
                    if (expected.equalsIgnoreCase("9FXX")) {
                        if (!response.toUpperCase().startsWith("9F")) {
                            return buildResult(iccid, "-7", "执行脚本指令[" + lastCommand + "]错误出错");
                        }
                    } else if (!response.equalsIgnoreCase(expected)) {
                        return buildResult(iccid, "-7", "执行脚本指令[" + lastCommand + "]错误出错");
                    }
                }
                // "809" is prepended and each character pair is swapped. A 15-digit IMSI gives 18
                // characters, which is 9 bytes. An odd total drops the last character, because
                // pairCount rounds down.
                String imsiSource = "809" + imsi;
                int pairCount = imsiSource.length() / 2;
                String swappedImsi = "";
                for (int i = 0; i < pairCount; i++) {
                    swappedImsi = swappedImsi + imsiSource.substring(1, 2) + imsiSource.substring(0, 1);
                    imsiSource = imsiSource.substring(2);
                }
                // The swapped IMSI is sent twice, 18 bytes in all, which matches the 0x12 length
                // in the command header.
                if (!transmitApdu("A0F4000012" + swappedImsi + swappedImsi).equalsIgnoreCase("9000")) {
                    return buildResult(iccid, "-8", "加入IMIS失败");
                }
                // An empty phone number ends the write after the IMSI step and reports success
                // without any read-back checks. A null number goes on and ends with -9 at the
                // length check below.
                if ("".equals(phoneNumber)) {
                    return "0";
                }
                if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                    return buildResult(iccid, "-9", "写入手机号码错误");
                }
                if (!transmitApdu("A0A40000027F10").toUpperCase().startsWith("9F")) {
                    return buildResult(iccid, "-9", "写入手机号码错误");
                }
                if (!transmitApdu("A0A40000026F40").toUpperCase().startsWith("9F")) {
                    return buildResult(iccid, "-9", "写入手机号码错误");
                }
                // Fixed 17-byte prefix of the phone-number record. readPhoneNumber reads the
                // digits starting right after these 34 hex characters.
                String phoneRecord = "FFFFFFFFFFFFFFFFFFFFFFFFFFFF089168";
                // Only an 11-digit number is written. For example "13800138000" + "F" is swapped
                // pairwise to "3108108300F0", giving 34 + 12 + 10 = 56 hex characters, the 28
                // bytes (0x1C) the update command declares.
                if (phoneNumber != null && phoneNumber.length() == 11) {
                    String paddedNumber = phoneNumber + "F";
                    for (int i = 0; i < paddedNumber.length() - 1; i += 2) {
                        phoneRecord = phoneRecord + paddedNumber.substring(i + 1, i + 1 + 1) + paddedNumber.substring(i, i + 1);
                    }
                    String fullRecord = phoneRecord + "FFFFFFFFFF";
                    // Updates record 1 of the file selected just above. fullRecord is kept so the
                    // record read at the end can be compared with it.
                    if (!transmitApdu("A0DC01041C" + fullRecord).equalsIgnoreCase("9000")) {
                        return buildResult(iccid, "-9", "写入手机号码错误");
                    }
                    // Reads the IMSI back from the 6F07 file under both 7F20 and 7FF0. Each read
                    // must return 9 bytes plus 9000, equal to the swapped IMSI that was written.
                    if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!transmitApdu("A0A40000027F20").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!transmitApdu("A0A40000026F07").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    String imsiResponse = transmitApdu("A0B0000009");
                    if (imsiResponse.length() != 22) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    String cardImsi = imsiResponse.substring(0, 18);
                    if (!"9000".equalsIgnoreCase(imsiResponse.substring(18, 22))) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!swappedImsi.equalsIgnoreCase(cardImsi)) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!transmitApdu("A0A40000027FF0").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!transmitApdu("A0A40000026F07").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    String imsiResponse2 = transmitApdu("A0B0000009");
                    if (imsiResponse2.length() != 22) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    String cardImsi2 = imsiResponse2.substring(0, 18);
                    if (!"9000".equalsIgnoreCase(imsiResponse2.substring(18, 22))) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    if (!swappedImsi.equalsIgnoreCase(cardImsi2)) {
                        return buildResult(iccid, "-10", "验证IMSI失败");
                    }
                    // Verifies the SMS centre record written by the script by reading record 1 of
                    // 6F42, 40 bytes (0x28), back.
                    if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-11", "验证短信中心号码失败");
                    }
                    if (!transmitApdu("A0A40000027F10").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-11", "验证短信中心号码失败");
                    }
                    if (!transmitApdu("A0A40000026F42").toUpperCase().startsWith("9F")) {
                        return buildResult(iccid, "-11", "验证短信中心号码失败");
                    }
                    String smsResponse = transmitApdu("A0B2010428");
                    // Only a 90-character last command is checked: a 10-character header followed
                    // by 80 hex characters (40 bytes) of record data. That data must equal the
                    // first 80 characters of the 84-character response.
                    if (lastCommand != null && lastCommand.length() == 90) {
                        String expectedRecord = lastCommand.substring(10, 90).toUpperCase();
                        if (smsResponse.length() != 84) {
                            return buildResult(iccid, "-11", "验证短信中心号码失败");
                        }
                        String cardRecord = smsResponse.substring(0, 80).toUpperCase();
                        if (!"9000".equalsIgnoreCase(smsResponse.substring(80, 84))) {
                            return buildResult(iccid, "-11", "验证短信中心号码失败");
                        }
                        if (!expectedRecord.equalsIgnoreCase(cardRecord)) {
                            return buildResult(iccid, "-11", "验证短信中心号码失败");
                        }
                        if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                            return buildResult(iccid, "-12", "电话号码校验失败");
                        }
                        if (!transmitApdu("A0A40000027F10").toUpperCase().startsWith("9F")) {
                            return buildResult(iccid, "-12", "电话号码校验失败");
                        }
                        if (!transmitApdu("A0A40000026F40").toUpperCase().startsWith("9F")) {
                            return buildResult(iccid, "-12", "电话号码校验失败");
                        }
                        // Reads the 28-byte phone record back. It needs 56 data characters plus a
                        // 9000 status word, and the data must equal fullRecord exactly.
                        String phoneResponse = transmitApdu("A0B201041C");
                        if (phoneResponse == null || phoneResponse.length() < 60) {
                            return buildResult(iccid, "-12", "电话号码校验失败");
                        }
                        String cardPhoneRecord = phoneResponse.substring(0, 56).toUpperCase();
                        return !"9000".equalsIgnoreCase(phoneResponse.substring(56, 60))
                                ? buildResult(iccid, "-12", "电话号码校验失败")
                                : !fullRecord.equalsIgnoreCase(cardPhoneRecord)
                                ? buildResult(iccid, "-12", "电话号码校验失败") : "0";
                    }
                    return buildResult(iccid, "-11", "验证短信中心号码失败");
                }
                return buildResult(iccid, "-9", "写入手机号码错误");
            }
            // The ICCID read from the card differs from iccid, so the card in the reader is not
            // the one the caller read before.
            result = buildResult(iccid, "-2", "白卡已更换,请重新读卡");
        }
        return result;
    }

    // Decodes one level of BER-TLV from a hex string into a map from tag hex to value hex. Nested
    // values stay as undecoded hex. A repeated tag keeps only its last value. An empty string
    // gives an empty map, and any truncated or non-hex field becomes a RuntimeException. Example:
    // "5A0812345678" reads tag 5A with length 8, then fails because 16 value characters are needed
    // and only 8 remain.
    public static Map parseTlvMap(String tlv) {
        Log.i(logTag, "parse tlv");
        // Each byte is two hex characters, so an odd length cannot be parsed.
        if (tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        Map map = new HashMap<>();
        int position = 0;
        while (position < tlv.length()) {
            try {
                int tagEnd = position + 2;
                String tag = tlv.substring(position, tagEnd);
                int lengthStart;
                // Low five bits all set: the tag continues in the next byte
                if ((Integer.parseInt(tag, 16) & 0x1f) == 31) {
                    lengthStart = tagEnd + 2;
                    tag = tag + tlv.substring(tagEnd, lengthStart);
                } else {
                    lengthStart = tagEnd;
                }
                int lengthEnd = lengthStart + 2;
                String lengthHex = tlv.substring(lengthStart, lengthEnd);
                // Short form: a first length byte up to 0x80 is the value length itself.
                int length = Integer.parseInt(lengthHex, 16);
                int valueStart;
                // Long form: the low bits give the number of following length bytes
                if (length > 128) {
                    length -= 128;
                    valueStart = lengthEnd + length * 2;
                    lengthHex = tlv.substring(lengthEnd, valueStart);
                    length = Integer.parseInt(lengthHex, 16);
                } else {
                    valueStart = lengthEnd;
                }
                // Skips past the value, so the next loop iteration starts at the next tag. For tag
                // "5F24" with length 03, the value is 6 characters starting right after the length
                // byte.
                position = length * 2 + valueStart;
                String value = tlv.substring(valueStart, position);
                System.out.println("tag:" + tag + " len:" + lengthHex);
                map.put(tag, value);
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }
        return map;
    }

    // Same decoding as parseTlvMap, but it keeps order and duplicates. Each entry is a String[] of
    // tag, length hex and value. In the long form the length hex holds only the following length
    // bytes, not the first one.
    public static List parseTlvList(String tlv) {
        int position = 0;
        Log.i(logTag, "parse tlv");
        if (tlv == null || tlv.length() % 2 != 0) {
            throw new RuntimeException("Invalid tlv, null or odd length");
        }
        List list = new ArrayList<>();
        while (position < tlv.length()) {
            try {
                int tagEnd = position + 2;
                String tag = tlv.substring(position, tagEnd);
                int lengthStart;
                // Low five bits all set: the tag continues in the next byte
                if ((Integer.parseInt(tag, 16) & 0x1f) == 31) {
                    lengthStart = tagEnd + 2;
                    tag = tag + tlv.substring(tagEnd, lengthStart);
                } else {
                    lengthStart = tagEnd;
                }
                int lengthEnd = lengthStart + 2;
                String lengthHex = tlv.substring(lengthStart, lengthEnd);
                int length = Integer.parseInt(lengthHex, 16);
                int valueStart;
                // Long form: the low bits give the number of following length bytes
                if (length > 128) {
                    length -= 128;
                    valueStart = lengthEnd + length * 2;
                    lengthHex = tlv.substring(lengthEnd, valueStart);
                    length = Integer.parseInt(lengthHex, 16);
                } else {
                    valueStart = lengthEnd;
                }
                position = length * 2 + valueStart;
                String value = tlv.substring(valueStart, position);
                System.out.println("tag:" + tag + " len:" + lengthHex);
                list.add(new String[]{tag, lengthHex, value});
            } catch (NumberFormatException e) {
                throw new RuntimeException("Error parsing number", e);
            } catch (IndexOutOfBoundsException e) {
                throw new RuntimeException("Error processing field", e);
            }
        }
        return list;
    }

    // Swaps each pair of characters, for example "1032" becomes "0123". The input must have even
    // length, since the character after the last index is read for every even position.
    private static String swapNibbles(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            if (i % 2 == 0) {
                result = result + str.charAt(i + 1);
            } else {
                result = result + str.charAt(i - 1);
            }
        }
        return result;
    }

    // Sends one APDU given as hex and returns the response, status word included, as hex. It
    // returns null when the reader returns no bytes or throws. Callers read status words from the
    // last four characters of this string.
    private String transmitApdu(String command) {
        String result = null;
        // Uppercased before conversion so that lowercase command strings such as those in
        // writeCardData are sent the same way.
        byte[] request = HexUtils.fromHex(command.toUpperCase());
        byte[] response;
        try {
            response = cardConnection.transmitCard(request);
            if (response == null) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        result = HexUtils.toHex(response, response.length);
        Log.i(logTag, "result len:" + result.length());
        ReaderUtil.log("result:" + result);
        return result;
    }

    // Returns "0" only if the 6F07 file under both 7F20 and 7FF0 reads as nine 0xFF bytes with
    // status 9000, which means no IMSI has been written. Any other length, content or status gives
    // "-1".
    private String checkBlankCard() {
        transmitApdu("A0A40000023F00");
        transmitApdu("A0A40000027F20");
        transmitApdu("A0A40000026F07");
        String response = transmitApdu("A0B0000009");
        String result;
        // A 9-byte read gives 18 data characters plus the 4-character status word.
        if (response == null || response.length() != 22) {
            result = "-1";
        } else {
            String imsiPart = response.substring(0, 18);
            String status = response.substring(18, 22);
            if (!"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(imsiPart)) {
                result = "-1";
            } else if (!"9000".equalsIgnoreCase(status)) {
                result = "-1";
            } else {
                transmitApdu("A0A40000023F00");
                transmitApdu("A0A40000027FF0");
                // A GET RESPONSE for 0x16 bytes is sent between the two selects. Its result is not
                // checked.
                transmitApdu("A0C0000016");
                transmitApdu("A0A40000026F07");
                String response2 = transmitApdu("A0B0000009");
                if (response2 == null || response2.length() != 22) {
                    result = "-1";
                } else {
                    String imsiPart2 = response2.substring(0, 18);
                    String status2 = response2.substring(18, 22);
                    result = !"FFFFFFFFFFFFFFFFFF".equalsIgnoreCase(imsiPart2) ? "-1" : !"9000".equalsIgnoreCase(status2) ? "-1" : "0";
                }
            }
        }
        return result;
    }

    // Reads the 10-byte ICCID and swaps each pair into its digit order, for example "9810..."
    // becomes "8901...". It returns "-1" if the response is not 24 characters or the status is not
    // 9000.
    private String readUsimNumber() {
        transmitApdu("A0A40000023F00");
        transmitApdu("A0A40000022FE2");
        String response = transmitApdu("A0B000000A");
        String result;
        if (response.length() != 24) {
            Log.e(logTag, "24 " + response.length());
            result = "-1";
        } else if (!response.substring(20, 24).equalsIgnoreCase("9000")) {
            Log.e(logTag, response.substring(20, 24));
            result = "-1";
        } else {
            result = "";
            for (int i = 0; i < 20; i += 2) {
                result = result + response.substring(i + 1, i + 2) + response.substring(i, i + 1);
            }
        }
        return result;
    }

    // Reads record 1 of the phone-number file and returns its 11 digits. It returns "-1" if any
    // select lacks a 9F status, if the read is not 9000, or if the digits are all F (no number
    // stored).
    private String readPhoneNumber() {
        String result;
        if (!transmitApdu("A0A40000023F00").substring(0, 2).toUpperCase().equals("9F")) {
            result = "-1";
        } else if (!transmitApdu("A0A40000027F10").substring(0, 2).toUpperCase().equals("9F")) {
            result = "-1";
        } else if (!transmitApdu("A0A40000026F40").substring(0, 2).toUpperCase().equals("9F")) {
            result = "-1";
        } else {
            String record = transmitApdu("A0B201041C").trim();
            if (!record.substring(56, 60).equals("9000")) {
                result = "-1";
            } else {
                String digits = "";
                // Digits start at hex character 34, right after the fixed prefix doWriteCard
                // writes. Eleven swapped byte pairs give 22 characters, of which the first 11 are
                // the number; the 12th is the F pad.
                for (int i = 34; i < 56; i += 2) {
                    digits = digits + record.charAt(i + 1) + record.charAt(i);
                }
                result = digits.substring(0, 11);
                if (result.equals("FFFFFFFFFFF")) {
                    result = "-1";
                } else {
                    // The card is powered off only after a number is found. Every failure path
                    // leaves it powered.
                    cardConnection.cardPowerOff();
                }
            }
        }
        return result;
    }

    // Forwards to the two-string overload with null as the second argument.
    public int writeMsgNumber(String msgNumber, byte b) {
        return writeMsgNumber(msgNumber, null);
    }

    // Writes an SMS centre number through a built-in script and verifies it. It returns 1 on
    // success, -1 for a number shorter than 11 characters, 3 when the ICCID read is not 24
    // characters, and 0 for any failure during the script or the check.
    public int writeMsgNumber(String msgNumber, String reserved) {
        int result = 0;
        ReaderUtil.log("writeMSGNumber");
        // Only a "+86" prefix is stripped. A number such as "8613800138000" keeps its leading
        // digits and is encoded with them.
        if (msgNumber.startsWith("+86")) {
            msgNumber = msgNumber.substring(3, msgNumber.length());
        }
        if (msgNumber.length() < 11) {
            Log.e(logTag, "短信中心号长度错误");
            ReaderUtil.log("短信中心号长度错误");
            result = -1;
        } else {
            String[] commands = {"A0A40000023F00", "A0A40000022FE2", "A0B000000A"};
            String iccidResponse = "";
            // Only the response to the last command, the ICCID read, is kept. Its length confirms
            // a card answered before anything is written.
            for (int i = 0; i < commands.length; i++) {
                iccidResponse = transmitApdu(commands[i]);
            }
            if (iccidResponse.length() == 24) {
                // For an 11-digit number, "801986" + 11 digits + "F" makes 18 characters. Swapped
                // pairwise, these become 9 bytes that go inside the 40-byte record update.
                String numberSource = "801986" + msgNumber + "F";
                int pairCount = numberSource.length() / 2;
                String swappedNumber = "";
                for (int i = 0; i < pairCount; i++) {
                    swappedNumber = swappedNumber + numberSource.substring(1, 2) + numberSource.substring(0, 1);
                    numberSource = numberSource.substring(2);
                }
                // Uses the same "!command,flag,,expected" script format that doWriteCard parses:
                // three selects expecting 9F, then an update of record 1 expecting 9000.
                String[] lines = ("!A0A40000023F00,S,,9FXX!A0A40000027F10,S,,9FXX!A0A40000026F42,S,,9FXX!A0DC010428FFFFFFFFFFFFFFFFFFFFFFFFFDFFFFFFFFFFFFFFFFFFFFFFFF"
                        + swappedNumber + "FFFFFFFFFFFF,S,,9000").split("!");
                String lastCommand = null;
                for (int i = 1; i < lines.length; i++) {
                    String line = lines[i];
                    int indexOf = line.indexOf(",,");
                    if (-1 == indexOf) {
                        Log.e(logTag, "写卡脚本格式解析返回字符错误！");
                        return result;
                    }
                    // The expected value is compared after trimming. The response has its
                    // space-separated parts joined, so spaces from the card do not break the
                    // match.
                    String expected = line.substring(indexOf + 2).trim();
                    String head = line.substring(0, indexOf);
                    int commaIndex = head.indexOf(",");
                    if (-1 == commaIndex) {
                        Log.e(logTag, "写卡脚本格式解析脚本命令错误！");
                        return result;
                    }
                    lastCommand = head.substring(0, commaIndex);
                    String response = transmitApdu(lastCommand);
                    if (response == null || response.length() < 2) {
                        return result;
                    }
                    if ("9FXX".equals(expected)) {
                        if (!"9F".equals(response.substring(0, 2).toUpperCase())) {
                            Log.e(logTag, "写入脚本里的前置指令出错");
                            return result;
                        }
                    } else {
                        String[] parts = response.split(" ");
                        String joined = "";
                        for (int j = 0; j < parts.length; j++) {
                            joined = (joined + parts[j]).trim();
                        }
                        if (!joined.equals(expected)) {
                            Log.e(logTag, "写入脚本里的最终指令出错");
                            return result;
                        }
                    }
                }
                // The last script command is the record update. verifyMsgNumber reads the record
                // back and compares it with that command's data part.
                if (!verifyMsgNumber(lastCommand)) {
                    Log.e(logTag, "校验短信中心号失败");
                    return result;
                }
                return 1;
            }
            Log.e(logTag, "卡号长度不对");
            result = 3;
        }
        return result;
    }

    public String checkCard() {
        return checkBlankCard();
    }

    // Removes newlines from the script so entries split on "!" do not carry line breaks into
    // commands or expected values.
    public String writeCard(String data, String iccid, String imsi, String phoneNumber) {
        return doWriteCard(data.replace("\n", ""), iccid, imsi, phoneNumber);
    }

    // The argument must be the full 90-character update command, not the phone number. Characters
    // 10–90 are its 40-byte data, and they must equal record 1 of 6F42 read back with status 9000.
    // Any other length or any failed step logs and returns false.
    public boolean verifyMsgNumber(String expectedNumber) {
        boolean verified = false;
        ReaderUtil.log("doMSGNumber");
        if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验1失败");
        } else if (!transmitApdu("A0A40000027F10").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验2失败");
        } else if (!transmitApdu("A0A40000026F42").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验3失败");
        } else {
            String response = transmitApdu("A0B2010428");
            if (expectedNumber != null && expectedNumber.length() == 90) {
                String expectedRecord = expectedNumber.substring(10, 90).toUpperCase();
                if (response.length() != 84) {
                    Log.e(logTag, "写卡结果长度不对");
                } else {
                    String cardRecord = response.substring(0, 80).toUpperCase();
                    if (!"9000".equalsIgnoreCase(response.substring(80, 84))) {
                        Log.e(logTag, "写卡结果为失败");
                    } else if (!expectedRecord.equalsIgnoreCase(cardRecord)) {
                        Log.e(logTag, "写卡结果校验不一致");
                    } else {
                        verified = true;
                    }
                }
            } else {
                Log.e(logTag, "写卡指令格式错误");
            }
        }
        return verified;
    }

    public String queryUsimNumber() {
        ReaderUtil.log("queryUsimNo");
        return readUsimNumber();
    }

    // imsi must be in the card's stored form: 18 hex characters with pairs swapped, as writeImsi
    // builds it. The IMSI file is read under both 7F20 and 7FF0, and both must match with status
    // 9000.
    public boolean verifyImsi(String imsi) {
        boolean verified = false;
        ReaderUtil.log("doIMSI");
        Log.d(logTag, "开始校验imsi");
        if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验imsi第一步失败");
        } else if (!transmitApdu("A0A40000027F20").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验imsi第二步失败");
        } else if (!transmitApdu("A0A40000026F07").toUpperCase().startsWith("9F")) {
            Log.e(logTag, "校验imsi第三步失败");
        } else {
            String response = transmitApdu("A0B0000009");
            if (response.length() != 22) {
                Log.e(logTag, "校验imsi第四步失败");
            } else {
                String cardImsi = response.substring(0, 18);
                if (!"9000".equalsIgnoreCase(response.substring(18, 22))) {
                    Log.e(logTag, "校验imsi第五步失败");
                } else if (!imsi.equalsIgnoreCase(cardImsi)) {
                    Log.e(logTag, "校验imsi第六步失败");
                } else if (!transmitApdu("A0A40000023F00").toUpperCase().startsWith("9F")) {
                    Log.e(logTag, "校验imsi第七步失败");
                } else if (!transmitApdu("A0A40000027FF0").toUpperCase().startsWith("9F")) {
                    Log.e(logTag, "校验imsi第八步失败");
                } else if (!transmitApdu("A0A40000026F07").toUpperCase().startsWith("9F")) {
                    Log.e(logTag, "校验imsi第九步失败");
                } else {
                    String response2 = transmitApdu("A0B0000009");
                    if (response2.length() != 22) {
                        Log.e(logTag, "校验imsi第十步失败");
                    } else {
                        String cardImsi2 = response2.substring(0, 18);
                        if (!"9000".equalsIgnoreCase(response2.substring(18, 22))) {
                            Log.e(logTag, "校验imsi第十一步失败");
                        } else if (!imsi.equalsIgnoreCase(cardImsi2)) {
                            Log.e(logTag, "校验imsi第十二步失败");
                        } else {
                            verified = true;
                        }
                    }
                }
            }
        }
        return verified;
    }

    // Writes the IMSI in both copies and verifies it. It returns 3 when the ICCID read is not 24
    // characters, 1 when both the write and verifyImsi succeed, and 0 otherwise.
    public int writeImsi(String imsi) {
        int result = 0;
        ReaderUtil.log("writeIMSI");
        String[] commands = {"A0A40000023F00", "A0A40000022FE2", "A0B000000A"};
        String iccidResponse = "";
        for (int i = 0; i < commands.length; i++) {
            iccidResponse = transmitApdu(commands[i]);
        }
        if (iccidResponse.length() != 24) {
            Log.e(logTag, "卡号长度不对");
            result = 3;
        } else {
            // Same encoding as doWriteCard: "809" + IMSI with each pair swapped, for example 15
            // digits give 18 characters.
            String imsiSource = "809" + imsi;
            int pairCount = imsiSource.length() / 2;
            String alterIMSI = "";
            for (int i = 0; i < pairCount; i++) {
                alterIMSI = alterIMSI + imsiSource.substring(1, 2) + imsiSource.substring(0, 1);
                imsiSource = imsiSource.substring(2);
            }
            // Spaces are removed from the response before comparing with 9000. A null response is
            // not handled here.
            if (!"9000".equals(transmitApdu("A0F4000012" + alterIMSI + alterIMSI).replace(" ", ""))) {
                Log.e(logTag, "写入IMSI失败");
            } else if (verifyImsi(alterIMSI)) {
                Log.e(logTag, "写入IMSI成功");
                result = 1;
            }
        }
        return result;
    }

    public String queryPhoneNumber() {
        ReaderUtil.log("queryPhoneNumber");
        return readPhoneNumber();
    }

    // Returns the first 20 hex characters of file 2F02 unswapped, "-4" when the card does not
    // answer, or "-1" when fewer than 20 characters come back.
    public String readIccid() {
        ReaderUtil.log("readMobileCardSM");
        transmitApdu("A0A40000023F00");
        transmitApdu("A0A40000022F02");
        transmitApdu("A0C000000F");
        String response = transmitApdu("A0B000000A");
        if (response == null) {
            return "-4";
        }
        if (response.length() < 20) {
            return "-1";
        }
        return response.substring(0, 20);
    }

    // Sets up the card session by sending a terminal profile and terminal responses, then sends
    // the data in an envelope command. It returns "-4" when the card does not answer, "-5" when
    // the envelope does not end 9000, "-1" for a response under 28 characters, or "30" followed by
    // the response with a fixed prefix and every "9000" removed.
    public String writeCardData(String command) {
        ReaderUtil.log("writeMobileCard");
        // A 230-character command gets a fixed 72-character header. The total of 302 characters is
        // the 151 bytes (0x97) the envelope header below declares.
        if (command.length() == 230) {
            command = "D1819402028381060891683108100005F00B81836008A1018016937FF621218190912123" + command;
        }
        ArrayList list = new ArrayList<>();
        list.add("a010000015ffffffffffffffffffffffffffffffffffffffffff");
        list.add("a01400000c810301250082028281030110");
        list.add("a01400000c810301050082028281030110");
        list.add("a01400000c810301030082028281030110");
        String response = "";
        // Sends the setup commands in order until one answers exactly "9000". A response shorter
        // than a status word ends the loop early.
        for (int i = 0; !response.equals("9000") && i < list.size(); i++) {
            response = transmitApdu((String) list.get(i));
            if (response == null) {
                return "-4";
            }
            int length = response.length();
            if (length < 4) {
                Log.e(logTag, "写卡失败");
                break;
            }
            // A status starting 91 means the card has a proactive command waiting. It is fetched
            // with the length in the second status byte.
            if (length >= 4 && response.substring(length - 4, length - 2).equals("91")) {
                do {
                    response = transmitApdu("a0120000" + response.substring(length - 2, length));
                    if (response == null) {
                        return "-4";
                    }
                } while (length >= 4 && response.substring(length - 4, length - 2).equals("90"));
            }
        }
        if (response.equals("9000")) {
            response = transmitApdu("a0c2000097" + command);
            if (response == null) {
                return "-4";
            }
            // Any other status after the envelope is followed by one fetch for the length in its
            // last byte. That fetch must then end in 9000.
            if (!response.equals("9000")) {
                response = transmitApdu("a0120000" + response.substring(response.length() - 2, response.length()));
                if (response == null) {
                    return "-4";
                }
            }
            if (!response.substring(response.length() - 4, response.length()).equals("9000")) {
                return "-5";
            }
        }
        Log.e(logTag, response);
        ReaderUtil.log("写卡结果:" + response);
        // When setup never reached 9000, the envelope is skipped and the last setup response is
        // judged here.
        if (response.length() < 28) {
            return "-1";
        }
        return "30" + response.replace("D0118103012181820281028D060430", "").replace("9000", "");
    }

    // Uses the 00 class commands instead of A0, and selects 2F02 with P2 0C, which asks for no
    // FCI. It reads 8 bytes and returns their 16 hex characters raw. A response shorter than 20
    // characters, 16 data plus status, gives "-1".
    public String readIccidAlt() {
        ReaderUtil.log("readMobileCardSM_hb");
        transmitApdu("00A4000C022F02");
        String response = transmitApdu("00B0000008");
        if (response == null) {
            return "-4";
        }
        if (response.length() < 20) {
            return "-1";
        }
        return response.substring(0, 16);
    }

    // Returns the 10-byte ICCID file contents as 20 hex characters, unswapped, with the status
    // word stripped.
    public String readCardInfo() {
        ReaderUtil.log("readMobileCardInfo");
        transmitApdu("A0A40000023F00");
        transmitApdu("A0A40000022FE2");
        String response = transmitApdu("A0B000000A");
        if (response == null) {
            return "-4";
        }
        if (response.length() < 24) {
            return "-1";
        }
        return response.substring(0, response.length() - 4);
    }

    // Only the last response, the IMSI read, is checked. Results of the select commands are
    // ignored.
    public String readImsi() {
        ReaderUtil.log("readCardIMSI");
        String[] commands = {"A0A40000023F00", "A0A40000027F20", "A0A40000026F07", "A0B0000009"};
        String response = "";
        for (String command : commands) {
            response = transmitApdu(command);
        }
        if (response == null) {
            return "-4";
        }
        if (response.length() < 18) {
            return "-1";
        }
        // Swapping undoes the pair encoding, and dropping the first 3 characters removes the "809"
        // that writeImsi prepends. For example, stored "089..." swaps back to "809" + the 15-digit
        // IMSI.
        return swapNibbles(response.substring(0, 18)).substring(3, 18);
    }

    // Same session setup and envelope handling as writeCardData, but with a different terminal
    // profile. The caller's command is sent as a complete APDU, and a different fixed prefix is
    // removed from the result.
    public String writeCardWithCommand(String command) {
        ReaderUtil.log("writeMobileCard");
        ArrayList list = new ArrayList<>();
        list.add("a010000019ffffffffff0f1fff7f03ff1fe39fffe7030000000000000000");
        list.add("a01400000c810301250082028281030110");
        list.add("a01400000c810301050082028281030110");
        list.add("a01400000c810301030082028281030110");
        String response = "";
        for (int i = 0; !response.equals("9000") && i < list.size(); i++) {
            response = transmitApdu((String) list.get(i));
            if (response == null) {
                return "-4";
            }
            int length = response.length();
            if (length < 4) {
                Log.e(logTag, "写卡失败");
                break;
            }
            if (length >= 4 && response.substring(length - 4, length - 2).equals("91")) {
                do {
                    response = transmitApdu("a0120000" + response.substring(length - 2, length));
                    if (response == null) {
                        return "-4";
                    }
                } while (length >= 4 && response.substring(length - 4, length - 2).equals("90"));
            }
        }
        if (response.equals("9000")) {
            response = transmitApdu(command);
            if (response == null) {
                return "-4";
            }
            if (!response.equals("9000")) {
                response = transmitApdu("a0120000" + response.substring(response.length() - 2, response.length()));
                if (response == null) {
                    return "-4";
                }
            }
            if (!response.substring(response.length() - 4, response.length()).equals("9000")) {
                return "-5";
            }
        }
        Log.e(logTag, response);
        ReaderUtil.log("写卡结果:" + response);
        if (response.length() < 28) {
            return "-1";
        }
        return "30" + response.replace("D0118103012100820281028D060430", "").replace("9000", "");
    }

    // Reads record 1 of 6F42 and returns 11 digits taken from hex characters 56 to 78 after
    // swapping each pair. It returns "-4" for no answer and "-1" if the record is under 78
    // characters.
    public String readMsgCenterNumber() {
        ReaderUtil.log("readCardMSGNumber");
        String[] commands = {"A0A40000023F00", "A0A40000027F10", "A0A40000026F42", "A0B2010428"};
        String response = "";
        for (String command : commands) {
            response = transmitApdu(command);
        }
        if (response == null) {
            return "-4";
        }
        if (response.length() < 78) {
            return "-1";
        }
        return swapNibbles(response.substring(56, 78)).substring(0, 11);
    }

    // Runs a four-step select/read chain. Each step must end in 9000, or the method stops and
    // returns "". On success it returns the values of tags 5A and 5F24, joined by "=", from the
    // last record. A final response of 20 characters or fewer is returned as it is.
    public String readPanAndExpiry() {
        String[] commands = {"00A404000E315041592E5359532E4444463031", "00B2010C00", "00A40400", "00B2011400"};
        String response = "";
        for (int i = 0; i < commands.length; i++) {
            response = transmitApdu(commands[i]);
            if (response == null || response.equals("")) {
                response = "";
                break;
            }
            if (!response.substring(response.length() - 4, response.length()).equals("9000")) {
                response = "";
                break;
            }
            // Byte 5 of the directory record (hex characters 10–11) is the length of the
            // identifier that follows. Taking characters 10 to length*2+12 appends the length byte
            // and the identifier. For a length of 07, that is characters 10–26.
            if (i == 1) {
                // Append the length byte and AID from the directory record to the next SELECT command
                String aid = response.substring(10, bytesToInt(true, 0, 1, new byte[]{HexUtil2.fromHex(response)[5]}) * 2 + 12);
                commands[i + 1] = commands[i + 1] + aid;
            }
        }
        if (response.length() > 20) {
            // Strips the status word and takes the value of the first top-level TLV in the record,
            // then decodes that value's own TLVs into a map.
            Map map = parseTlvMap(((String[]) (String[]) parseTlvList(response.substring(0, response.length() - 4)).get(0))[2]);
            // Every F is removed, which drops the padding nibbles from the digits.
            response = ((String) map.get("5A") + "=" + (String) map.get("5F24")).replace("F", "");
        }
        return response;
    }

    // Sends a fixed session sequence, ending with an envelope and a fetch for 0x26 bytes. It
    // returns the fetched data between character 28 and the status word, "-1" for 28 characters or
    // fewer, or "-4" for no answer.
    public String readCardAllInfo() {
        ReaderUtil.log("readMobileCardAllInfo");
        transmitApdu("A010000013FFFFFFFF7F1F00DFFF00001FE2851000030900");
        transmitApdu("A012000028");
        transmitApdu("A01400000C810301250002028281030100");
        transmitApdu("A0C2000038D13602028381060891683108100005F00B266008A1018016937FF6212181909121231502700000100D00000000B000F10000000000000A00");
        String response = transmitApdu("A012000026");
        return response != null && !response.equals("") ? response.length() <= 28 ? "-1" : response.substring(28, response.length() - 4) : "-4";
    }

    // Same as readCardAllInfo, but with a larger first fetch and an extra fetch and terminal
    // response before the envelope. The result is extracted the same way.
    public String readCardAllInfoAlt() {
        ReaderUtil.log("readMobileCardAllInfo");
        transmitApdu("A010000013FFFFFFFF7F1F00DFFF00001FE2851000030900");
        transmitApdu("A01200005E");
        transmitApdu("A01400000C810301250002028281030100");
        transmitApdu("A01200000F");
        transmitApdu("A01400000C810301050002028281030100");
        transmitApdu("A0C2000038D13602028381060891683108100005F00B266008A1018016937FF6212181909121231502700000100D00000000B000F10000000000000A00");
        String response = transmitApdu("A012000026");
        return response != null && !response.equals("") ? response.length() <= 28 ? "-1" : response.substring(28, response.length() - 4) : "-4";
    }
}
