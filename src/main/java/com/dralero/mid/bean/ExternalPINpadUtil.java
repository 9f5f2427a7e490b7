/*
 * Builds and checks byte frames for an external PIN pad. formartStr turns display text into bytes
 * padded to whole 8-byte blocks, getAuthCode derives an 8-byte code from a 16-byte key by chaining
 * DES over padded data, and handleReceiveData sorts a received frame by its fourth byte. That
 * sorting uses checkCmdLength to validate the frame's length field and trailer byte.
 */
package com.dralero.mid.bean;

import com.dralero.dev.util.SecurityUtil;
import com.dralero.mid.util.M3HexUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;

/**
 * 密码键盘工具类
 */
public class ExternalPINpadUtil {

	// 编码表：多字节字符以其下标加127作为编码发送
	private static final String bzHANZILIB = "\uffe5\u8bf7\u8f93\u5165\u5bc6\u7801\u4f59\u989d\u5143\u60a8\u7684\u518d\u91d1\u94f6\u8054\u6b22\u8fce\u5149\u4e34\u798f\u5efa\u5347\u817e\u8d44\u8baf";

	/**
	 * 检测数据格式是否合法
	 * 
	 * @param data
	 * @return
	 */
	public static boolean checkCmdLength(byte[] data) {
		// Bytes 1 and 2 hold a big-endian body length; a frame is valid when that length plus 4
		// equals the whole length and the second-to-last byte is 3. For example, a 10-byte frame
		// needs 00 06 there. Frames shorter than 3 bytes throw in arraycopy.
		byte[] cmdLengthByte = new byte[2];
		System.arraycopy(data, 1, cmdLengthByte, 0, cmdLengthByte.length);
		int cmdLen = Integer.parseInt(
				M3HexUtil.formatHex(cmdLengthByte, cmdLengthByte.length)
						.replaceAll(" ", ""), 16);
		return (cmdLen + 4 == data.length)
				&& (data[data.length - 2] == (byte) 3);
	}

	/**
	 * 格式化内容字串
	 * 
	 * @param sourceStr
	 * @return
	 * @throws Exception
	 */
	public static byte[] formartStr(String sourceStr) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < sourceStr.length(); i++) {
			char c = sourceStr.charAt(i);
			String hc = String.valueOf(c);
			// getBytes uses the platform default charset; any character that needs more than one
			// byte must be in the table, or a bare Exception is thrown.
			if (hc.getBytes().length > 1) {
				int index = bzHANZILIB.indexOf(c);
				if (index == -1) {
					throw new Exception();

				} else {
					// Only the low 8 bits are written, so the table's first character becomes 127,
					// the second 128, and so on.
					data.write(index + 127);
				}
			} else {
				data.write(hc.getBytes());
			}
		}
		int dataLength = data.toByteArray().length;
		// Pads with zeros to a multiple of 8; for example, 13 bytes get 3 zeros to make 16. An
		// empty string yields an empty array.
		if (dataLength % 8 != 0) {
			for (int j = 0; j < 8 - dataLength % 8; j++) {
				data.write(0);
			}
		}
		return data.toByteArray();
	}

	/**
	 * 格式化内容字串
	 * 
	 * @param sourceStr
	 * @param isAmount
	 * @return
	 * @throws Exception
	 */
	public static byte[] formartStr(String sourceStr, boolean isAmount)
			throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i < sourceStr.length(); i++) {
			char c = sourceStr.charAt(i);
			String hc = String.valueOf(c);
			if (hc.getBytes().length > 1) {
				int index = bzHANZILIB.indexOf(c);
				if (index == -1) {
					throw new Exception();

				} else {
					data.write(index + 127);
				}
			} else {
				data.write(hc.getBytes());
			}
		}
		// The 128 marker is added before padding, so it counts toward the block length.
		if (isAmount) {
			data.write(128);
		}

		int dataLength = data.toByteArray().length;
		if (dataLength % 8 != 0) {
			for (int j = 0; j < 8 - dataLength % 8; j++) {
				data.write(0);
			}
		}
		return data.toByteArray();
	}

	/**
	 * 3des算法
	 * 
	 * @param rootKey 长度为16字节
	 * @param sourceData
	 * @param random
	 * @param UID
	 * @return
	 * @throws Exception
	 */

	public static byte[] getAuthCode(byte[] rootKey, byte[] sourceData,
			byte[] random, byte[] UID) throws Exception {
		byte[] k1 = new byte[8];
		byte[] k2 = new byte[8];
		// rootKey must hold at least 16 bytes; the first half is k1 and the second half is k2.
		System.arraycopy(rootKey, 0, k1, 0, 8);
		System.arraycopy(rootKey, 8, k2, 0, 8);
		int length = sourceData.length + random.length
				+ (UID != null ? UID.length : 0);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(sourceData);
		stream.write(random);
		if (UID != null) {
			stream.write(UID);
		}
		// For example, 10 data bytes and 8 random bytes with no UID give 18, so 6 zeros are added
		// for 24 bytes, or 3 blocks. The input must total at least one byte, since encData[0] is
		// read.
		if (length % 8 != 0) {
			for (int j = 0; j < 8 - length % 8; j++) {
				stream.write(0);
			}
		}
		byte[][] encData = (byte[][]) Array.newInstance(byte.class,
				new int[] { stream.toByteArray().length / 8, 8 });
		for (int i = 0; i < stream.toByteArray().length / 8; i++) {
			System.arraycopy(stream.toByteArray(), i * 8, encData[i], 0, 8);
		}
		byte[] temp = null;
		// A DES chain under k1 with no IV: the first block is encrypted, then each later block is
		// XORed with the previous result and encrypted again.
		temp = SecurityUtil.encryptDes(k1, (encData[0]));
		for (int i = 1; i < stream.toByteArray().length / 8; i++) {
			temp = SecurityUtil.encryptDes(k1, xor(temp, encData[i]));
		}
		// Only the chained 8-byte result gets the final decrypt under k2 and re-encrypt under k1.
		byte[] temp2 = SecurityUtil.decryptDes(k2, temp);// 右8字节
		byte[] result = SecurityUtil.encryptDes(k1, temp2);
		return result;
	}

	/**
	 * 处理接收到的数据
	 * 
	 * @param sendData
	 * @param bufData
	 * @throws Exception
	 */
	public static String handleReceiveData(byte[] sendData, byte[] bufData)
			throws Exception {
		String result = "";
		if (bufData.length < 4) {
			throw new Exception("The received data is less than four bytes");
		}
		// The byte is signed, so the case labels are 0xBE, 0xC2, 0xB3, 0xB0 and 0xB2 read as
		// negatives. The 0xBE case returns null without a length check.
		int orderTypeInt = bufData[3];
		switch (orderTypeInt) {
		case -66:
			result = null;
			break;
		case -62: // "取消"
			if (checkCmdLength(bufData)) {
				result = "Cancle";
			} else {
				throw new Exception("invalid data..");
			}
			break;
		case -77:
			if (checkCmdLength(bufData)) {
				result = "Success";
			} else {
				throw new Exception("invalid data..");
			}
			break;
		case -80:
			if (!checkCmdLength(bufData)) {
				throw new Exception("invalid data..");
			}
			// byte 4 is read only after the length check passes; the reply is a fixed hex frame
			// followed by a one-byte check value.
			if (bufData[4] == 1) { // 数据正确
				byte[] temp = M3HexUtil
						.strToHex("02000AA2010203040506070803");
				// 校验值：从第二个字节起逐字节异或
				byte result2 = (byte) (temp[1] ^ temp[2]);
				for (int j = 3; j < temp.length; j++) {
					result2 = (byte) (result2 ^ temp[j]);
				}
				result = "02000AA2010203040506070803"
						+ M3HexUtil.formatHex(new byte[] { result2 }, 1);
			} else
				throw new Exception("The signature board is not ready");
			break;
		case -78:
			if (checkCmdLength(bufData)) {
				result = "020002A303A2";
			} else {
				throw new Exception("invalid data..");
			}
			break;

		default:
			throw new Exception("unknown data..");
		}
		// Strips any spaces that formatHex puts into the hex text.
		if (result != null) {
			result = result.replace(" ", "");
		}

		return result;
	}

	/**
	 * xor算法 ，两个异或
	 * 
	 * @param iv
	 * @param plain
	 * @return
	 * @throws Exception
	 */
	private static byte[] xor(byte[] iv, byte[] plain) throws Exception {
		byte[] encrypted;
		// The two arrays must be the same length, or a bare Exception is thrown.
		if (iv.length != plain.length) {
			throw new Exception();
		}
		encrypted = new byte[iv.length];
		for (int i = 0; i < encrypted.length; i++) {
			encrypted[i] = (byte) ((iv[i] ^ plain[i]) & 0xff);
		}
		return encrypted;
	}

}
