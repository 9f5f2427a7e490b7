/*
 * Turns device operations into space-separated hex command strings and sends them through the
 * SwipeHandler given at construction, which is the only state the instance holds. Most methods
 * first check isReady and then do one of two things. Some fire a command with writeCipherCode and
 * return true once it is handed over. Others call getDataWithCipherCode and return the raw reply
 * string. Many builders start with a length byte from getHexString and join fields from
 * CommandCodes, and a few parse or rewrite the reply text. The public static int fields are the
 * mode, track, slot and APDU-type codes that callers pass in.
 */
package com.symevan;

import android.util.Log;

import com.symevan.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Settings {
	/**
	 * Every command goes through this handler; isReady reports false when it is null or not
	 * powered on.
	 */
	private SwipeHandler handler;

	public Settings(SwipeHandler handler) {
		this.handler = handler;
	}

	/**
	 * Encryption-mode codes accepted by writeMode; any other value makes writeMode return false
	 * without sending anything.
	 */
	public static int TYPE_PLAINTEXT = 1;
	/**
	 * 3DES
	 */
	public static int TYPE_3DES = 2;
	/**
	 * DUKPT
	 */
	public static int TYPE_DUKPT = 3;
	/**
	 * DUKPT_HSM
	 */
	public static int TYPE_DUKPT_HSM = 4;
	/**
	 * 第一条磁道
	 */
	public static int TRACK_1 = 1;
	/**
	 * 第二条磁道
	 */
	public static int TRACK_2 = 2;
	/**
	 * 两条磁道
	 */
	public static int TRACK_BOTH = 3;

	/**
	 * 接触式
	 */
	public static int SLOT_IC = 0x00;
	/**
	 * 非接触卡CPU卡
	 */
	public static int SLOT_RF = 0x05;
	/**
	 * M1/S50卡
	 */
	public static int SLOT_M1 = 0x06;

	// ----------PIN----------//

	/**
	 * 明文密码
	 */
	public static int PIN_TYPE_PLAIN_TEXT = 2;
	/**
	 * 3DES
	 */
	public static int PIN_TYPE_3DES = 1;

	/**
	 * PIN mode codes for pinOpen, which sends the chosen value as one hex byte and rejects any
	 * other value with IllegalArgumentException.
	 */
	public static int PIN_TYPE_DUKPT = 0;
	// ----------RF----------//
	public static int APDU_WP_RP = 1;// 以明文APDU的形式对卡片进行操作，不加密
	/**
	 * APDU types handled by buildApdu: the three WP types (1 to 3) put a plain length byte before
	 * the APDU, while types 4 to 7 send the APDU's first field as an address instead; each type
	 * maps to its own sub-command byte.
	 */
	public static int APDU_WP_R3DES = 2;// 以明文APDU的形式对卡片进行操作，对敏感信息加密（3DES）
	public static int APDU_WP_RDUKPT = 3;// 以明文APDU的形式对卡片进行操作，对敏感信息加密（dukpt）
	public static int APDU_W3DES_R3DES = 4;// 以加密（3DES）APDU的形式下发,对敏感信息加密（3DES）
	public static int APDU_WDUKPT_RDUKPT = 5;// 以加密（dukpt）APDU的形式下发,对敏感信息加密（dukpt）
	public static int APDU_W3DES_RP = 6;// 以加密（3DES）APDU 的形式下发,不加密
	public static int APDU_WDUKPT_RP = 7;// 以加密（dukpt）APDU 的形式下发,不加密
	// ----------EMV DATA ENCRYPT TYPE----------//
	public static int EMV_DATA_ENCRYPT = 0x01; // 加密
	public static int EMV_DATA_DECRYPT = 0x02; // 解密

	/**
	 * Returns true as soon as the command is handed to the handler, without waiting for any reply
	 * from the device.
	 */
	public boolean writeDESKey(String desKey) {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.WRITE_DES_KEY + " " + desKey.trim());
		return true;
	}

	/**
	 * Command layout is the code, then the KSN, then the key, each trimmed and separated by one
	 * space.
	 */
	public boolean writeDUKPTKey(String ksn, String key) {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.WRITE_DUKPT_KEY + " " + ksn.trim() + " " + key.trim());
		return true;
	}

	public boolean writeSecondDUKPTKey(String ksn, String key) {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.WRITE_SECOND_DUKPT_KEY + " " + ksn.trim() + " " + key.trim());
		return true;
	}

	/**
	 * Accepts only a reply that starts with "01 " and reads its second field as hex, so "01 0a"
	 * gives 10; a null reply, any other reply or an unparsable field yields 0.
	 */
	public int getPinCount() {
		String data = getDataWithCipherCode(CommandCodes.GET_PIN_COUNT);
		if (data != null && data.startsWith("01 ")) {
			String[] item = data.split(" ");
			try {
				int count = Integer.parseInt(item[1], 16);
				return count;
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * 读取输入的PIN密码数据
	 * 
	 * @return PIN数据，无数据时返回null
	 */
	public String getPinData() {
		// The reply must begin with 23 ff; field 2 is the PIN length and the fields from 3 on are
		// hex character codes, so "23 ff 02 31 32" yields "12". A length of zero, or one larger
		// than the fields that follow, returns null.
		String res = getDataWithCipherCode(CommandCodes.GET_PIN_DATA);
		if (res != null && res.startsWith("23 ff")) {
			String data[] = res.split(" ");

			int len;
			try {
				len = Integer.parseInt(data[2], 16);
				if (len <= 0 || len > data.length - 3)
					return null;
			} catch (Exception e) {
				return null;
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < len; i++) {
				sb.append((char) Integer.parseInt(data[i + 3], 16));
			}
			return sb.toString();
		}
		return null;

	}

	/**
	 * Takes the 12 characters before the last one of masterKey, so at least 13 are required, and
	 * frames them after a length byte of payload plus 4, the fixed bytes 03 00 01 and the payload
	 * length. For a 16-character key that is characters 3 to 14, giving length byte 10 and count
	 * 0c.
	 */
	public String blePinOpen(String masterKey) {
		if (masterKey.length() < 13) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		String suffix = masterKey.substring(masterKey.length() - 13, masterKey.length() - 1);
		sb.append(getHexString(4 + suffix.length()) + " ");
		sb.append("03 00 01 " + getHexString(suffix.length()) + " ");
		// StringUtils.convertStringToHex output is split into byte pairs, each followed by a
		// space, and trim drops the last space.
		sb.append(StringUtils.convertStringToHex(suffix).replaceAll("..", "$0 ").trim());
		return getDataWithCipherCode(sb.toString());

	}

	public String blePinClose() {
		// Sends a fixed command and returns the reply without the isReady check.
		return getDataWithCipherCode("02 03 01");
	}

	// writeSignIn 寫入卡號
	public boolean writeSignIn(String cardNo) {
		// The card number must be non-null and of even length so it splits into whole byte pairs;
		// success means the reply starts with 00.
		if (!isReady() || cardNo == null || (cardNo.length() % 2 != 0))
			return false;
		// The replaceAll puts a space after every two characters and trim drops the final one, so
		// "1234" becomes "12 34".
		String data = "2a " + CommandCodes.SIGN_IN + cardNo.replaceAll("..", "$0 ").trim();
		String res = handler.getDataWithCipherCode(data);
		if (res != null && res.startsWith("00")) {
			return true;
		} else {
			return false;
		}
	}

	// writeTMK 寫入主密鑰
	public boolean writeTMK(String key) {
		// Same framing and success test as writeSignIn, using the TMK command; a failed reply is
		// logged, and any exception during the exchange is caught and turned into false.
		if (!isReady() || key == null || (key.length() % 2 != 0))
			return false;
		try {
			String data1 = "12 " + CommandCodes.WRITE_TMK + key.replaceAll("..", "$0 ").trim();
			String res = handler.getDataWithCipherCode(data1);
			if (res != null && res.startsWith("00")) {
				return true;
			} else {
				Log.d("writeTMK", res+"");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getMacBlock(String data) {
		// Passes the default key string, which the two-argument overload recognises so that it
		// skips the XOR step.
		return getMacBlock("0000000000000000", data);
	}

	/**
	 * pinKey length must be a multiple of 16 characters, and data is right-padded with 00 pairs up
	 * to a multiple of 16. For example, 20 characters give a count of 12, so six 00 pairs are
	 * added to reach 32.
	 */
	public String getMacBlock(String pinKey, String data) {
		if (!isReady())
			return null;
		if (pinKey.length() % 16 != 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer(data);
		if (sb.length() % 16 != 0) { // 不足 16 位數補零
			int count = (16 - sb.length() % 16);
			for (int i = 0; i < count / 2; i++)
				sb.append("00");
		}
		StringBuffer sbb = new StringBuffer(); // 包裝 Command
		// With a non-default key, only the first 8 bytes of data are XORed with the first 8 key
		// bytes; the rest of the data is appended unchanged.
		if (!pinKey.equals("0000000000000000")) { // 與起始值XOR

			byte[] key = StringUtils.convertHexToBytes(pinKey); // 鑰匙
			byte[] s1 = StringUtils.convertHexToBytes(sb.substring(0, 16));
			byte[] s2 = new byte[8];
			for (int i = 0; i < s2.length; i++) {
				s2[i] = (byte) (key[i] ^ s1[i]); // XOR
			}
			sbb.append(StringUtils.convertBytesToHex(s2));
			if (sb.toString().length() > 16) {
				sbb.append(sb.substring(16));
			}

		} else {
			sbb.append(sb.toString());
		}
		// The frame is the total length (data bytes plus 4), the MAC command code, then the data
		// byte count as high and low bytes. For example, 32 hex characters make 16 bytes, so the
		// length is 14 and the count is 00 10.
		int len = sb.toString().length() / 2 + 4;
		int bCount2 = sb.toString().length() / 2 / 256;
		int bCount = sb.toString().length() / 2 % 256;
		String data1 = getHexString(len) + " " + CommandCodes.MAC_BLOCK + getHexString(bCount2) + " " + getHexString(bCount)
				+ " " + sbb.toString().replaceAll("..", "$0 ").trim();
		return handler.getDataWithCipherCode(data1);

	}

	/**
	 * 设置刷卡模式
	 * 
	 * @param transType
	 *            : 值为 {@link #TRACK_1} or {@link #TRACK_2}
	 *            {@link #TRACK_BOTH}
	 * @return 成功返回true,失败返回false
	 */
	public boolean writeReadMode(int transType) {
		if (!isReady())
			return false;
		// Only the three TRACK_ values send a command; any other value returns false without
		// writing.
		if (transType == TRACK_1) {
			handler.writeCipherCode(CommandCodes.READ_TRACK_1);
		} else if (transType == TRACK_2) {
			handler.writeCipherCode(CommandCodes.READ_TRACK_2);
		} else if (transType == TRACK_BOTH) {
			handler.writeCipherCode(CommandCodes.READ_TRACK_BOTH);
		} else
			return false;
		return true;
	}

	/**
	 * 获取电池
	 * @return 返回电池电量
	 */
	public String getBattery() {
		if (!isReady())
			return null;
		// Returns the handler's raw reply; like the getters below it, it does no parsing.
		return handler.getDataWithCipherCode(CommandCodes.GET_BATTERY);
	}

	/**
	 * 读取机身型号序列号
	 * @return 返回型号序列号信息
	 */
	public String getSN() {
		if (!isReady())
			return null;
		return handler.getDataWithCipherCode(CommandCodes.GET_SN);
	}

	/**
	 * 获取密钥序列号 KSN
	 * @return 返回密钥序列号信息
	 */
	public String getKSN() {
		if (!isReady())
			return null;
		return handler.getDataWithCipherCode(CommandCodes.GET_KSN);
	}

	/**
	 * 获取加解密模式的KSN
	 * @return 返回加密后的密钥序列号
	 */
	public String getEncryptKSN() {
		if (!isReady())
			return null;
		return handler.getDataWithCipherCode(CommandCodes.GET_ENCRYPT_KSN);
	}

	/**
	 * 获取加密后的PIN
	 * 
	 * @param cardNo
	 *            卡号，至少13位时取其末尾校验位之前的12位参与运算
	 * @param pin
	 *            PIN密码
	 * @return 返回加密后的PIN数据
	 */
	public String getEncryptedPIN(String cardNo, String pin) {
		// With a card number of 13 or more characters, the 12 before its last character are sent
		// ahead of the PIN. For example, a 16-digit number and a 4-digit PIN give a length of
		// 15+4+1 = 20 (hex 14) and a PAN length of 0c. Without one, the length is 3 plus the PIN
		// length plus 1 and the PAN length is 00.
		if (!isReady())
			return null;
		String panPart;
		int len;
		int panLen;
		if (cardNo != null && cardNo.length() >= 13) {
			panPart = cardNo.substring(cardNo.length() - 13, cardNo.length() - 1);
			len = 15;
			panLen = 12;
		} else {
			panPart = "";
			len = 3;
			panLen = 0;
		}
		len += pin.length() + 1;
		// The converted PAN part and PIN become byte pairs, each followed by a space, and a
		// trailing 00 byte ends the field.
		return handler.getDataWithCipherCode(getHexString(len) + " " + CommandCodes.ENCRYPTED_PIN + getHexString(panLen)
				+ " " + StringUtils.convertStringToHex(panPart + pin).replaceAll("..", "$0 ") + "00");
	}

	/**
	 * 获取固件版本号 Version
	 * @return 返回机身固件版本信息
	 */
	public String getVersion() {
		if (!isReady())
			return null;
		return getDataWithCipherCode(CommandCodes.GET_VERSION);
	}

	public String icReset() {
		if (!isReady())
			return null;
		return reset(SLOT_IC);
	}

	/**
	 * 对指定信道槽的卡片复位
	 * 
	 * @return 复位返回数据
	 */
	public String reset(int slot) {
		if (!isReady())
			return null;
		// The slot goes out as one hex byte, so SLOT_RF gives 05, and the raw reply is returned.
		return getDataWithCipherCode(CommandCodes.RESET + " " + getHexString(slot));
	}

	public boolean writeReset(int slot) {
		if (!isReady())
			return false;
		// Fire-and-forget form of reset: the same command is sent, but no reply is read.
		handler.writeCipherCode(CommandCodes.RESET + " " + getHexString(slot));
		return true;
	}

	/**
	 * APDU
	 * 
	 * @param apdu
	 *            APDU指令
	 * @return 返回一个状态值
	 */
	public String getDataWithAPDU(String apdu) {
        // Sends a plain APDU to slot 0. If the reply, with spaces removed, ends with suffix, its
        // first byte is read as a count, and that many bytes plus two more after it are put
        // through a rolling XOR. The suffix and everything after it are then cut off.
        String res = this.getDataWithAPDU(0, apdu);
        if(res!=null){
            res = res.replaceAll(" ", "");
            if (res.endsWith(suffix)) {
                // 以滚动异或还原以 suffix 结尾的返回数据
                int keys[] = new int[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                String values[] = res.replaceAll("..", "$0 ").split(" ");
                int header = Integer.parseInt(values[0],16);
                // If the reply holds fewer bytes than the header promises (header + 3, counting
                // the header itself), it is returned unchanged apart from the stripped spaces.
                if (header + 1 + 2 > values.length) {
                    return res;
                }
                int[] vs = new int[(header + 1 + 2)];
                for (int k = 0; k < vs.length; k++) {
                    vs[k] = Integer.parseInt(values[k],16);
                }
                // Each byte is XORed with keys[k mod 8] and with the original value of the byte
                // before it; prekey keeps that original value because the array entry is
                // overwritten in the same step.
                int prekey = vs[0];
                for (int k = 0; k < header + 2; k++) {
                    int key = keys[k % 8];
                    int cr = key ^ prekey;
                    prekey = vs[k + 1];
                    vs[k + 1] = cr ^ vs[k + 1];
                }
                // Only the bytes up to header + 2 are rewritten; toHexString drops leading zeros,
                // so the next loop pads single-digit values back to two characters.
                for (int k = 0; k <= header + 2; k++) {
                    values[k] = Integer.toHexString(vs[k]);
                }
                for (int k = 0; k < values.length; k++) {
                    if (values[k].length() != 2) {
                        values[k] = "0" + values[k];
                    }
                }
                StringBuffer rs = new StringBuffer();
                for (int k = 0; k < values.length; k++) {
                    rs.append(values[k]);
                }
                // Keeps the part before the first occurrence of suffix; split reads suffix as a
                // regex, and it contains only hex digits.
                res = rs.toString().trim().split(suffix)[0];

            }

        }
		return res;
	}

	/**
	 * Marker looked for at the end of space-stripped replies by the one-argument getDataWithAPDU.
	 */
	private String suffix = "3f49434550";

	/**
	 * APDU
	 * 
	 * @param slot
	 *            信道槽，0x00为IC卡 0x05为RF卡
	 * @param apdu
	 *            APDU指令
	 * @return 返回一个状态值
	 */
	public String getDataWithAPDU(int slot, String apdu) {
		// Uses APDU_WP_RP, the plain-in, plain-out type.
		return this.getDataWithAPDU(Settings.APDU_WP_RP, slot, apdu);
	}

	/**
     * @param type
     * @param slot
     * @param apdu
     * @return
     */
    private String buildApdu(int type, int slot, String apdu) {
        // The apdu is expected as space-separated byte pairs such as "00 a4 04 00". Its first
        // three characters form the address field, which types 4 to 7 strip from the body and send
        // in place of a length byte.
        String addr = apdu.substring(0, 3).trim();
        if(type != Settings.APDU_WP_RP && 
                type != Settings.APDU_WP_R3DES &&
                type != Settings.APDU_WP_RDUKPT){
            apdu = apdu.substring(3);
        }
        StringBuffer bf = new StringBuffer();
        // Each byte takes two hex digits and a space, so (characters + 1) / 3 counts the bytes,
        // and the frame adds 4. For example, "00 a4 04 00" has 11 characters, giving 4 bytes and
        // size 08. A size of 255 or more is sent as ff followed by the excess.
        int size = (apdu.trim().length() + 1) / 3 + 4;
        if (size >= 255) {
            bf.append(getHexString(255) + " ");
            bf.append(getHexString(size - 255));
        } else {
            bf.append(getHexString(size));
        }

        // Each type maps to its own sub-command byte after 07; an unknown type throws
        // IllegalArgumentException before anything is sent.
        if (type == Settings.APDU_WP_RP) {
            bf.append(" 07 03 ");
        } else if (type == Settings.APDU_WP_R3DES) {
            bf.append(" 07 08 ");
        } else if (type == Settings.APDU_WP_RDUKPT) {
            bf.append(" 07 09 ");
        } else if (type == Settings.APDU_W3DES_R3DES) {
            bf.append(" 07 04 ");
        } else if (type == Settings.APDU_WDUKPT_RDUKPT) {
            bf.append(" 07 06 ");
        } else if (type == Settings.APDU_W3DES_RP) {
            bf.append(" 07 10 ");
        } else if (type == Settings.APDU_WDUKPT_RP) {
            bf.append(" 07 11 ");
        } else {
            throw new IllegalArgumentException("Type invalid!");
        }
        bf.append(getHexString(slot));
        bf.append(" ");

        if(type == Settings.APDU_WP_RP || 
                type == Settings.APDU_WP_R3DES||
                type == Settings.APDU_WP_RDUKPT){
            // The plain types carry the body length as a single byte, capped at ff.
            int len = (apdu.trim().length() + 1) / 3;
            if(len >= 255){
                len = 0xff;
            }
            bf.append(getHexString(len));
        }else{
            bf.append(addr);
        }
        
        bf.append(" ");
        bf.append(apdu.trim());
        return bf.toString();
    }

	/**
	 * APDU
	 * 
	 * @param slot
	 *            信道槽，0x00为IC卡 0x05为RF卡
	 * @param type
	 *            以加密或明文形式对卡片操作
	 * @param apdu
	 *            APDU指令
	 * @return 返回一个状态值
	 */
	public String getDataWithAPDU(int type, int slot, String apdu) {
		if (!isReady())
			return null;
		// Builds the same frame as writeAPDU but waits for and returns the handler's reply.
		return handler.getDataWithCipherCode(buildApdu(type, slot, apdu));
	}

	/**
	 * APDU
	 * 
	 * @param slot
	 *            信道槽，0x00为IC卡 0x05为RF卡
	 * @param apdu
	 *            APDU指令
	 * @return
	 */
	public boolean writeAPDU(int slot, String apdu) {
		return this.writeAPDU(Settings.APDU_WP_RP, slot, apdu);
	}

	/**
	 * APDU
	 * 
	 * @param apdu
	 *            APDU指令
	 * @return
	 */
	public boolean writeAPDU(String apdu) {
		// Uses slot 0, the value of SLOT_IC.
		return this.writeAPDU(0, apdu);
	}

	/**
	 * APDU
	 * 
	 * @param slot
	 *            信道槽，0x00为IC卡 0x05为RF卡
	 * @param type
	 *            以加密或明文形式对卡片操作
	 * @param apdu
	 *            APDU指令
	 * @return
	 */
	public boolean writeAPDU(int type, int slot, String apdu) {
		if (!isReady())
			return false;
		// Sends without reading a reply, so true only means the frame was built and handed over;
		// an invalid type throws from buildApdu instead.
		handler.writeCipherCode(buildApdu(type, slot, apdu));
		return true;
	}

	public String icRandom() {
		if (!isReady())
			return null;
		return getDataWithCipherCode(CommandCodes.IC_RANDOM);
	}

	public boolean writeICRandom() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.IC_RANDOM);
		return true;
	}

	public boolean writeVersion() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.GET_VERSION);
		return true;
	}

	/**
	 * Builds a fixed command holding the current local date (yyMMdd) and time (HHmmss) as byte
	 * pairs, then the amount as four bytes. For example, 1000 is hex 3e8, padded to 000003e8 and
	 * sent as 00 00 03 e8. No isReady check is made.
	 */
	public String setAmount(int amount) {
		String format = "yyMMdd HHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		String ts[] = sdf.format(new Date()).split(" ");
		String d = ts[0];
		String t = ts[1];
		StringBuffer sb = new StringBuffer();
		sb.append("0D ");
		sb.append("07 05 00 ");
		sb.append(d.replaceAll("..", "$0 "));
		sb.append(t.replaceAll("..", "$0 "));

		String tmp = Integer.toHexString(amount);
		StringBuffer sb1 = new StringBuffer();
		// Left-pads the hex amount to 8 digits; a negative amount already yields 8 digits from
		// toHexString, so no padding is added.
		for (int i = 0; i < 8 - tmp.length(); i++) {
			sb1.append("0");
		}

		sb.append(sb1.append(tmp).toString().replaceAll("..", "$0 "));
		String cmd = sb.toString().trim();
		String res = getDataWithCipherCode(cmd);
		return res;
	}

	/**
	 * 当执行该命令后，硬件会把IC卡，射频卡，M1/S50卡 下电处理
	 * @param slot
	 *            slot=0 ICCard, slot=5 RFCard, slot=6 M1/S50Card
	 */
	public String off(int slot) {
		if (!isReady())
			return null;
		return getDataWithCipherCode(CommandCodes.OFF + " " + getHexString(slot));
	}

	/**
	 * 当执行该命令后，硬件会把IC卡下电处理
	 */
	public String icOff() {
		if (!isReady())
			return null;
		return off(SLOT_IC);
	}

	/**
	 * 当执行该命令后，硬件会把IC卡下电处理
	 * 
	 * @return 设置成功返回true .错误返回false
	 */
	public boolean writeICOff() {
		if (!isReady())
			return false;
		// Delegates to writeOff with the IC slot, which repeats the readiness check.
		return writeOff(SLOT_IC);
	}

	public boolean writeICReset() {
		if (!isReady())
			return false;
		return writeReset(SLOT_IC);
	}

	public boolean writeOff(int slot) {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.OFF + " " + getHexString(slot));
		return true;
	}

	public boolean writeMode(int encMode) {
		if (!isReady())
			return false;
		// Only the four TYPE_ codes send a command; any other value returns false.
		if (encMode == TYPE_PLAINTEXT) {
			handler.writeCipherCode(CommandCodes.MODE_PLAINTEXT);
		} else if (encMode == TYPE_3DES) {
			handler.writeCipherCode(CommandCodes.MODE_3DES);
		} else if (encMode == TYPE_DUKPT) {
			handler.writeCipherCode(CommandCodes.MODE_DUKPT);
		} else if (encMode == TYPE_DUKPT_HSM) {
			handler.writeCipherCode(CommandCodes.MODE_DUKPT_HSM);
		} else
			return false;

		return true;
	}

	public String icEMV() {
		if (!isReady())
			return null;
		return getDataWithCipherCode(CommandCodes.IC_EMV);
	}

	public boolean writeICEMV() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.IC_EMV);
		return true;
	}

	/**
	 * 设置是否校检IC卡
	 * 
	 * @param encMode
	 *            是否核对卡片
	 * @return 执行结果
	 */
	public boolean writeICDetect(boolean encMode) {
		if (!isReady())
			return false;
		String cmd = "";
		if (encMode) {
			cmd = CommandCodes.IC_DETECT_ON;
		} else {
			cmd = CommandCodes.IC_DETECT_OFF;
		}

		// Returns true only when the reply begins with 6f 6b 3f 00 00 00; a null reply or any
		// other reply returns false.
		String res = handler.getDataWithCipherCode(cmd);
		if (res != null) {
			if (!res.startsWith("32 3f 00 00 00") && !res.startsWith("33 3f 00 00 00")
					&& !res.startsWith("ff 3f 00 00 00")) {
				if (res.startsWith("6f 6b 3f 00 00 00")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * PIN
	 * 
	 * @param mode
	 *            pin输入模式
	 * @see PIN_TYPE_PLAIN_TEXT
	 * @see PIN_TYPE_3DES
	 * @see PIN_TYPE_DUKPT
	 */
	public String pinOpen(int mode) {
		if (mode == PIN_TYPE_PLAIN_TEXT || mode == PIN_TYPE_3DES || mode == PIN_TYPE_DUKPT) {
			// The command is the PIN_OPEN code, the mode byte and a fixed 00 byte; no isReady
			// check is made.
			return getDataWithCipherCode(CommandCodes.PIN_OPEN + " " + getHexString(mode) + " " + getHexString(0));
		} else {
			throw new IllegalArgumentException(
					"Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
		}
	}

	/**
	 * 关闭pin输入功能
	 */
	public String pinClose() {
		return getDataWithCipherCode(CommandCodes.PIN_CLOSE);
	}

	/**
	 * 将输入的PIN密码数据清空
	 */
	public String clearPinData() {
		return getDataWithCipherCode(CommandCodes.CLEAR_PIN_DATA);
	}

	/**
	 * 写入卡号
	 * 
	 * @param pan
	 *            卡号，以空格分隔的十六进制数据
	 * @return 写入是否成功
	 */
	public boolean writePAN(String pan) {
		if (!isReady())
			return false;
		// pan is a string of space-separated hex bytes, and the length byte is their count plus
		// one, so "12 34 56" gives 04. It is written directly before the command code, with no
		// separator added here.
		int len = pan.trim().split(" ").length + 1;
		handler.writeCipherCode(getHexString(len) + CommandCodes.WRITE_PAN + pan);
		return true;
	}

	/**
	 * Fits sn to 26 hex characters by truncating it or padding it with f. It then appends the XOR
	 * of those 13 bytes as two hex digits, adds 0000 and puts a space after every pair. For
	 * example, "01" pads to 01 plus twelve ff bytes. The twelve ff bytes cancel in pairs, so the
	 * check byte is 01 and the output ends "01 00 00 ".
	 */
	public String formatSN(String sn) {
		int len = sn.length();
		StringBuffer sb = new StringBuffer(32);

		if (len > 26) {
			sb.append(sn.substring(0, 26));
		} else {
			sb.append(sn);
		}
		for (int i = 26 - len; i > 0; i--) {
			sb.append("f");
		}
		int LRC = 0;
		for (int i = 0; i < 26; i = i + 2) {
			if (i == 0) {
				LRC = Integer.parseInt(sb.substring(i, i + 2), 16);
			} else {
				LRC = LRC ^ Integer.parseInt(sb.substring(i, i + 2), 16);
			}
		}
		// Values below 16 get a leading zero so the check byte is always two characters.
		if (LRC < 16) {
			sb.append(0);
		}
		sb.append(Integer.toHexString(LRC));
		sb.append("0000");
		String regex = "..";
		return sb.toString().replaceAll(regex, "$0 ");
	}

	public boolean writeSN(String sn) {
		if (!isReady())
			return false;
		// sn is appended as given after one space; no formatting or check byte is added here.
		handler.writeCipherCode(CommandCodes.WRITE_SN + " " + sn);
		return true;
	}

	/**
	 * 向刷卡器写入指令执行
	 * 
	 * @return
	 */
	public boolean writeUnCheckChipCard() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.UNCHECK_CHIP_CARD);
		return true;
	}

	/**
	 * 向刷卡器写入指令执行
	 * 
	 * @return
	 */
	public boolean writeCheckChipCard() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.CHECK_CHIP_CARD);
		return true;
	}

	public boolean writeGetKSN() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.GET_KSN);
		return true;
	}

	public boolean writeGetSN() {
		if (!isReady())
			return false;
		handler.writeCipherCode(CommandCodes.GET_SN);
		return true;
	}

	/**
	 * 获取固件版本号和机身型号序列号
	 * 
	 * @return
	 */
	public boolean writeGetData() {
		if (!isReady())
			return false;

		handler.writeCipherCode(CommandCodes.GET_DATA);
		return true;

	}

	/**
	 * 锁定
	 * 
	 * @return
	 */
	public boolean writeLock() {
		if (!isReady())
			return false;

		handler.writeCipherCode(CommandCodes.LOCK);
		return true;

	}

	public boolean writeUnlock(String time) {
		if (!isReady())
			return false;

		// time is appended as given after one space, as code is in writeForeverUnlock below.
		handler.writeCipherCode(CommandCodes.UNLOCK + " " + time);
		return true;

	}

	public boolean writeForeverUnlock(String code) {
		if (!isReady())
			return false;

		handler.writeCipherCode(CommandCodes.FOREVER_UNLOCK + " " + code);
		return true;

	}

	public boolean writeGetBattery() {
		if (!isReady())
			return false;

		handler.writeCipherCode(CommandCodes.GET_BATTERY);
		return true;

	}

	/**
	 * A handler must exist and report power on; every guarded method returns false or null
	 * otherwise, without sending anything.
	 */
	private boolean isReady() {
		return handler != null && handler.isPowerOn();
	}

	public String getDataWithCipherCode(String cmd) {
		// Plain passthrough with no readiness check; several methods above use it directly.
		return handler.getDataWithCipherCode(cmd);
	}

	/**
	 * Pads only to two characters, so 5 gives 05 and 255 gives ff, while 256 or more yields three
	 * or more characters.
	 */
	public static String getHexString(int value) {
		String hex = Integer.toHexString(value);
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return hex;
	}

}
