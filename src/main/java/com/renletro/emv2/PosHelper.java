/*
 * Static helpers for the EMV code. They mark a transaction as started or ended through a system
 * property and PosSecurityManager, read and write properties by reflection, and normalise amount
 * strings. They also convert big- and little-endian integers and build and parse BER-TLV elements
 * with one- or two-byte tags. EmvParamLoader walks its parameter records with parseTlvInfo and
 * tagToBytes.
 */
package com.renletro.emv2;

import com.pos.sdk.security.PosSecurityManager;
import com.renletro.log.Logger;

import java.lang.reflect.Method;

public class PosHelper {

    public static String defaultValue = "";
    /**
     * Acts only when transactionDepth is 1, taking it back to 0. startTransaction acts only at 0,
     * so the depth stays 0 or 1 and a second start before an end changes nothing but the log.
     */
    public static void endTransaction() {
        Logger.logInfo(PosHelper.class, "TransEnd");
        if (AppConfig.getInstance().transactionDepth == 1 ) {
            setSystemProperty("cuppos.isworking", "false");
            PosSecurityManager.getDefault().SysSetAppServiceState(false);
            AppConfig.getInstance().transactionDepth--;
            String tmpIsWork = getSystemProperty("persist.sys.pos_service_state",null);
            Logger.logInfo(PosHelper.class, "power键标志:"+tmpIsWork);
        }
    }

    public static void startTransaction() {
        Logger.logInfo(PosHelper.class, "TransStart");
        if (AppConfig.getInstance().transactionDepth == 0) {
            setSystemProperty("cuppos.isworking", "true");
            PosSecurityManager.getDefault().SysSetAppServiceState(true);
            AppConfig.getInstance().transactionDepth++;
            String tmpIsWork = getSystemProperty("persist.sys.pos_service_state",null);
            Logger.logInfo(PosHelper.class, "power键标志:"+tmpIsWork);
        }
    }

    public static void setSystemProperty(String key, String val) {
        // Builds a "setprop key value" command and passes it to a static "system" method found by
        // reflection. Every exception is swallowed, so a failure goes unreported.
        String tmpValue = "setprop "+key+" "+val;
        try {
            Class<?> systemProperties = Class.forName("android.os.Tools");
            Method set = systemProperties.getMethod("system", new Class[]{String.class});
            set.invoke(systemProperties, new Object[]{tmpValue});
        } catch (Exception e) {
        }
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[]{String.class, String.class});
            // The caller's defaultValue comes back only if the reflective call throws; an unset
            // property yields "unknown".
            value = (String) get.invoke(c, new Object[]{key, "unknown"});
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Null or empty input gives "0". The first '.' is removed only when something comes before it,
     * and leading zeros are stripped only from results of four or more characters: "12.50" gives
     * "1250", "000123" gives "123", "0.05" stays "005", and "0000" becomes an empty string.
     */
    public static String normalizeAmount(String amount) {
        String tmpAmount = amount;
        int ixD = -1;
        if(null == tmpAmount || tmpAmount.length() == 0) {
            tmpAmount = "0";
        }else {
            if((ixD= tmpAmount.indexOf("."))>0) {
                tmpAmount = tmpAmount.substring(0,ixD)+tmpAmount.substring(ixD+1);
            }
            if(tmpAmount.length() < 4) {
                return tmpAmount;
            }
            int ixS = 0;
            while(ixS < tmpAmount.length() && tmpAmount.charAt(ixS) == '0') {
                ixS++;
            }
            tmpAmount = tmpAmount.substring(ixS);
        }
        return tmpAmount;
    }

    /**
     * Reads len bytes from offset as an unsigned integer: {0x12, 0x34} gives 0x1234 big-endian or
     * 0x3412 little-endian. Bad arguments throw instead of returning a code.
     */
    public static long readNumber(byte[] number, int offset, int len, boolean littleEndian) {
        if ((number == null) || (len < 1) || (offset < 0)) {
            throw new NullPointerException("invalid byte array ");
        }
        if (number.length < offset + len) {
            throw new IndexOutOfBoundsException("invalid len: " + number.length);
        }
        int end = offset + len;
        long value;
        if (littleEndian) {
            value = number[end - 1] & 0xff;
            for (int i = end - 2; i >= offset; i--) {
                value <<= 8;
                value |= 0xff & number[i];
            }
        } else {
            value = number[offset] & 0xff;
            for (int i = offset + 1; i < end; i++) {
                value <<= 8;
                value |= 0xff & number[i];
            }
        }
        return value;
    }

    public static short readShort(byte[] number, int offset) {
        // Truncates to a signed short, so 9F 06 reads as 0x9F06, which is -24826.
        return (short) readNumber(number, offset, 2, false);
    }

    /**
     * Returns -1 on bad arguments, otherwise the start offset rather than the end. Bits beyond len
     * bytes are dropped: 0x12345 in two big-endian bytes gives 23 45.
     */
    public static int writeNumber(long value, byte[] number, int offset, int len, boolean littleEndian) {
        if ((number == null) || (len < 1) || (offset < 0)) {
            return -1;
        }
        if (number.length < offset + len) {
            return -1;
        }
        int end = offset + len;
        if (littleEndian) {
            for (int i = offset; i < end; i++) {
                number[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        } else {
            for (int i = end - 1; i >= offset; i--) {
                number[i] = (byte) (value & 0xff);
                value >>= 8;
            }
        }
        return offset;
    }

    public static int appendTlv(short tag, byte[] value, int valueOffset, byte[] tlv, int tlvStartOffset, int valueLen) {
        int tlvOffset = tlvStartOffset;
        byte[] tlvtag = tagToBytes(tag);
        // A first tag byte whose low nibble is F means a two-byte tag, and both bytes are written;
        // otherwise only the low byte is: 0x9F06 gives 9F 06, and 0x5A gives 5A.
        if ((tlvtag[0] & 0xF) == 0xF) {
            System.arraycopy(tlvtag, 0, tlv, tlvOffset, 2);
            tlvOffset += 2;
        } else {
            tlv[tlvOffset] = tlvtag[1];
            tlvOffset++;
        }
        // The length uses BER forms: one byte up to 127, 81 plus one byte up to 255, and 82 plus
        // two big-endian bytes above that, so 300 is written as 82 01 2C.
        if (valueLen <= 0x7F) {
            tlv[tlvOffset] = (byte) (valueLen & 0xff);
            tlvOffset++;

        } else if (valueLen <= 0xFF) {
            tlv[tlvOffset] = (byte) 0x81;
            tlvOffset++;
            tlv[tlvOffset] = (byte) (valueLen & 0xff);
            tlvOffset++;
        } else {
            tlv[tlvOffset] = (byte) 0x82;
            tlvOffset++;
            tlv[tlvOffset] = (byte) (valueLen / 256);
            tlvOffset++;
            tlv[tlvOffset] = (byte) (valueLen % 256);
            tlvOffset++;
        }
        System.arraycopy(value, valueOffset, tlv, tlvOffset, valueLen);
        tlvOffset += valueLen;
        // Returns the offset just past the value, so calls can be chained; tlv must have room for
        // the whole element.
        return tlvOffset;
    }

    /**
     * Returns {tag, valueOffset, valueLen}, or null for null data, a negative index, or fewer than
     * three bytes from index. Only those three bytes are checked, so the caller must test that the
     * value fits.
     */
    public static short[] parseTlvInfo(byte[] tlvdata, int index) {
        if (tlvdata == null || index < 0) {
            return null;
        }
        if(tlvdata.length <= index+2) {
            return null;
        }
        short valueOffset = 0;
        short valueLen = 0;
        int i = index;
        short tag = 0;
        // If the low five bits are all set, a second tag byte follows and is read big-endian with
        // the first: DF 02 gives tag 0xDF02.
        if ((tlvdata[i] & 0x1F) == 0x1F) {
            tag = readShort(tlvdata, i);
            i++;
        } else {
            tag = (short) (tlvdata[i] & 0xFF);
        }
        i++;
        int lenSize = 1;
        // A set high bit gives the number of length bytes that follow. Only a count of 2 reads two
        // bytes; any other count reads one. So DF 02 81 B0 gives a 176-byte value starting four
        // bytes after index.
        if ((tlvdata[i] & 0x80) == 0x80) {
            lenSize = tlvdata[i] & 0x7F;
            i++;
        }
        if (lenSize == 2) {
            valueLen = readShort(tlvdata, i);
            i++;
        } else {
            valueLen = (short) (tlvdata[i] & 0xff);
        }
        i++;
        valueOffset = (short) i;

        return new short[]{tag, valueOffset, valueLen};
    }

    public static String stripTrailingF(String number) {
        String tmpNumber = number;
        if(null == tmpNumber || tmpNumber.length() < 0) {
            tmpNumber = "";
        }else {
            int tmpLen = tmpNumber.length();
            // Removes trailing uppercase 'F' padding: "1234FFF" gives "1234", and "FFFF" or null
            // gives an empty string.
            while(tmpLen>0 &&tmpNumber.charAt(tmpLen-1)=='F') {
                tmpLen--;
            }
            if(tmpLen != number.length()) {
                tmpNumber = tmpNumber.substring(0,tmpLen);
            }
        }
        return tmpNumber;
    }

    public static byte[] tagToBytes(short tag) {
        byte[] t = new byte[2];
        // Written big-endian, so a one-byte tag comes back with a zero first byte: 0x5A gives
        // {0x00, 0x5A}.
        writeNumber(tag, t, 0, t.length, false);
        return t;
    }
}
