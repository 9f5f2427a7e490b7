/*
 * Splits the raw bytes of a swiped card into separate tracks and derives values from them. The
 * constructor reads length-prefixed fields: in mode 5 a track 1 length byte and its data come
 * first, then in modes 1 and 5 come a track 2 length and data and a track 3 length and data. Any
 * other mode keeps only the raw bytes. Parsing stops early when a length runs past the array,
 * leaving later tracks null. Only the mode, the first-track flag and the raw bytes are parcelled,
 * so the receiving side parses again and values set through setters are not carried across.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.HexUtil;
import com.dralero.dev.util.ParcelableUtil;

/**<br>功能描述:获取读到的磁卡的数据<br>
 */
public class MagCardTrackData implements Parcelable {
	// 磁道数据的读写方式
	private int mode = 1;
	// 磁道数据
	private byte[] trackData;
	// 判断是否存在首磁道数据
	private boolean hasFirstTrackData;
	// 首磁道数据
	private byte[] firstTrackData;
	// 次磁道数据
	private byte[] secondTrackData;
	// 第三磁道数据
	private byte[] thirdTrackData;
	// 磁道数据加密后的数据
	private byte[] trackDataEncrypeData;
	// 构建MagCardTrackDataCreator对象
	public static Parcelable.Creator CREATOR = new MagCardTrackDataCreator();

	public MagCardTrackData(int mode, boolean isHaveFirstTrack, byte[] trackData) {
		// 当前解析位置；模式5且无首磁道时，第二磁道长度位于下标1
		int offset = 1;
		int temp = 0;
		this.mode = mode;
		this.hasFirstTrackData = isHaveFirstTrack;
		this.trackData = trackData;
		if (trackData == null || trackData.length == 0) {
			return;
		}
		// For other modes the track getters return null; isHaveFirstTrack is stored but takes no
		// part in parsing.
		if (mode != 1 && mode != 5) {
			return;
		}
		// Example for mode 5 with bytes 02 A B 01 C 00: track 1 is A B and offset becomes 3. Track
		// 2 is C and offset becomes 5. The final zero length leaves track 3 null.
		if (mode == 5) {
			temp = (trackData[0] & 0x00FF);
			if (temp > 0) {
				// A declared length beyond the data ends parsing with every track still null.
				if (1 + temp > trackData.length) {
					return;
				}
				this.firstTrackData = new byte[temp];
				System.arraycopy(trackData, 1, this.firstTrackData, 0, temp);
				offset = 1 + temp + 0;
			}
		} else {
			// Mode 1 has no track 1 field, so the track 2 length is the very first byte.
			offset = 0;
		}
		// Guards the index read below for data that ends right after a track.
		if (offset >= trackData.length) {
			return;
		}
		temp = (trackData[offset] & 0x00FF);
		if (temp > 0) {
			if (offset + 1 + temp > trackData.length) {
				return;
			}
			this.secondTrackData = new byte[temp];
			System.arraycopy(trackData, offset + 1, this.secondTrackData, 0, temp);
			offset = offset + (1 + temp);
		} else {
			// A zero length skips only its own length byte.
			offset++;
		}
		if (offset >= trackData.length) {
			return;
		}
		temp = (trackData[offset] & 0x00FF);
		if (temp > 0) {
			if (offset + 1 + temp > trackData.length) {
				return;
			}
			this.thirdTrackData = new byte[temp];
			// Moves offset past the length byte so the copy starts at the data.
			offset++;
			System.arraycopy(trackData, offset, this.thirdTrackData, 0, temp);
		}

	}

	/**
	 * 将二、三磁道数据按“长度+数据”拼成十六进制串，并填充到8字节的整数倍
	 */
	private byte[] encrypTrackData() {
		// '=' : 'D';
		byte[] secondBytes = getSecondTrackData();
		// '=' separators become 'D' so that the text can be read as hex digits; a missing track
		// counts as an empty string.
		String secondData = secondBytes == null ? "" : new String(secondBytes);
		secondData = secondData.replace("=", "D");
		byte[] thirdBytes = getThirdTrackData();
		String thirdData = thirdBytes == null ? "" : new String(thirdBytes);
		thirdData = thirdData.replace("=", "D");
		int secondDataLen = secondData.length();
		int thirdDataLen = thirdData.length();
		// Lengths count characters before any 'F' padding and are written as hex with an even
		// number of digits, so 37 becomes "25" and 5 becomes "05".
		String secondDataLenHex = Integer.toHexString(secondDataLen);
		String thirdDataLenHex = Integer.toHexString(thirdDataLen);
		if (secondDataLenHex.length() % 2 == 1) {
			secondDataLenHex = "0" + secondDataLenHex;
		}
		if (thirdDataLenHex.length() % 2 == 1) {
			thirdDataLenHex = "0" + thirdDataLenHex;
		}
		// Odd-length data gets a trailing 'F' so that each part fills whole bytes.
		if (secondDataLen % 2 != 0) {
			secondData = secondData + "F";
		}
		if (thirdDataLen % 2 != 0) {
			thirdData = thirdData + "F";
		}
		String str = secondDataLenHex + secondData;
		String str1 = thirdDataLenHex + thirdData;
		String str2 = str + str1;
		// temp is 8 minus the bytes already in the last partial 8-byte block, and it is always at
		// least 1. "90" and then zeros fill out to the next multiple of 8 bytes. Example: 22 hex
		// characters are 11 bytes, 22 % 16 / 2 = 3, and temp is 5, so "90" and four "00" make 16
		// bytes. A string that is already aligned gains a full 8-byte block.
		int temp = 8 - (str2.length() % 16 / 2);
		if (temp > 0) {
			str2 = str2 + "90";
			temp--;
			int i = 0;
			while (i < temp) {
				str2 = str2 + "00";
				i++;
			}
		}
		return HexUtil.hexStringToByte(str2.toUpperCase());
	}

	/**
	 * 格式化磁道数据
	 */
	private byte[] formatTrackData(byte[] trackData) {
		String data = new String(trackData);
		// Removes a leading ';', then a '+', then another ';', and one trailing '?', so
		// ";1234=56?" becomes "1234=56".
		if (data.startsWith(";")) {
			data = data.substring(1, data.length());
		}
		if (data.startsWith("+")) {
			data = data.substring(1, data.length());
		}
		if (data.startsWith(";")) {
			data = data.substring(1, data.length());
		}
		if (data.endsWith("?")) {
			data = data.substring(0, data.length() - 1);
		}
		return data.getBytes();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取刷卡的卡号
	 */
	public String getCardNumber() {
		if (secondTrackData == null) {
			return null;
		}
		String data = new String(formatTrackData(secondTrackData));
		// The card number is the part of track 2 before the first '='; with no '=', the whole
		// formatted track is returned.
		String[] tmpdatas = data.split("=");
		return tmpdatas[0];
	}

	/**
	 * 获取磁卡的第一个磁道的数据
	 */
	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	/**
	 * 获取磁卡原始的数据
	 */
	public byte[] getRawTrackData() {
		return trackData;
	}

	/**
	 * 获取磁卡的第二个磁道的数据
	 */
	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	/**
	 * 获取磁卡的第三个磁道的数据
	 */
	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	/**
	 * 获取二、三磁道拼接并填充后的数据，首次调用时生成
	 */
	public byte[] getTrackDataEncrypeData() {
		// Built from the tracks on the first call and then cached, so later setSecondTrackData or
		// setThirdTrackData calls do not change it.
		if (trackDataEncrypeData == null) {
			trackDataEncrypeData = encrypTrackData();
		}
		return trackDataEncrypeData;
	}

	public void setFirstTrackData(byte[] firstTrackData) {
		this.firstTrackData = firstTrackData;
	}

	public void setSecondTrackData(byte[] secondTrackData) {
		this.secondTrackData = secondTrackData;
	}

	public void setThirdTrackData(byte[] thirdTrackData) {
		this.thirdTrackData = thirdTrackData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mode);
		dest.writeInt(this.hasFirstTrackData ? 1 : 0);
		// MagCardTrackDataCreator reads these three values in this order and reparses them.
		ParcelableUtil.writeByteArray(dest, this.trackData);
	}

}
