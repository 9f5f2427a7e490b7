/*
 * Holds the parameters of one magnetic-card swipe request (a mode byte, a key ID byte and an
 * optional random byte array) and carries them between processes as a Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them: mode, then key ID,
 * then a length int, which is -1 for a null array and is followed by the bytes only when positive.
 * getCmd flattens the same fields into the raw command bytes.
 */
package com.dralero.dev.magcard;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**<br>功能描述:磁卡功能命令<br>
 * 
 */
public class MagCardCmd implements Parcelable {
	public static final byte MODE_NONE_ENCRYPT_SECOND_AND_THIRD = 0x01;
	public static final byte MODE_ENCRYPT_SECOND_AND_THIRD = 0x02;
	public static final byte MODE_NONE_ENCRYPT_SECOND_AND_ENCRYPT_SECOND_AND_THIRD = 0x03;
	public static final byte MODE_ENCODED_SECOND_AND_THIRD = 0x04;
	public static final byte MODE_NONE_ENCRYPT_ALL = 0x05;
	public static final byte MODE_ENCODED_ALL = 0x06;

	/**
	 * 模式，取值见MODE_常量，默认0x01
	 */
	private byte mode = 0x01;
	/**
	 * 加密密钥ID
	 */
	private byte wKeyId = 0x00;
	/**
	 * 加密随机因子
	 */
	private byte[] rnd;

	public static final Parcelable.Creator CREATOR = new MagCardCmdCreator();

	public MagCardCmd() {

	}

	// package-protected
	MagCardCmd(final Parcel in) {
		mode = in.readByte();
		wKeyId = in.readByte();

		// A length of -1 restores rnd as null, and 0 gives an empty array without reading further,
		// matching writeToParcel, which skips writeByteArray for empty arrays.
		final int length = in.readInt();
		if (length >= 0) {
			rnd = new byte[length];
			if (length > 0) {
				in.readByteArray(rnd);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 构建命令字节：有随机因子时为模式、密钥ID和随机因子，否则只有模式
	 */
	byte[] getCmd() {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// With a non-empty rnd the command is mode, key ID, then rnd, so 3 random bytes give 5
		// bytes. Otherwise it is the single mode byte and the key ID is left out.
		if (null != rnd && rnd.length > 0) {
			byteArrayOutputStream.write(mode);
			byteArrayOutputStream.write(wKeyId);
			byteArrayOutputStream.write(rnd, 0, rnd.length);
		} else {
			byteArrayOutputStream.write(mode);
		}

		final byte[] cmd = byteArrayOutputStream.toByteArray();
		try {
			// The byte array has already been taken, so nothing depends on this close.
			byteArrayOutputStream.close();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		return cmd;
	}

	/**
	 * 获取磁卡数据读写方式
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * 获取磁卡加密随机因子
	 */
	public byte[] getRnd() {
		return rnd;
	}

	/**
	 * 获取加密key ID
	 */
	public byte getwKeyId() {
		return wKeyId;
	}

	public void setMode(final byte mode) {
		this.mode = mode;
	}

	public void setRnd(final byte[] rnd) {
		this.rnd = rnd;
	}

	public void setwKeyId(final byte wKeyId) {
		this.wKeyId = wKeyId;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeByte(mode);
		dest.writeByte(wKeyId);

		// -1 marks null so that the reader can tell it apart from an empty array.
		if (null != rnd) {
			dest.writeInt(rnd.length);
			if (rnd.length > 0) {
				dest.writeByteArray(rnd);
			}
		} else {
			dest.writeInt(-1);
		}
	}

}
