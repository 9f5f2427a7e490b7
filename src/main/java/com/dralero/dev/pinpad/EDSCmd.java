/*
 * Describes an encrypt/decrypt pinpad request as a Parcelable. Setters fill four flag bytes, the
 * pack data and an optional MAC. getCmd flattens them into one mode byte followed by the pack data
 * and then the MAC. writeToParcel and the Parcel constructor use the same order, four flag bytes
 * then packData then mac, and these must stay aligned.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class EDSCmd implements Parcelable {
	/**
	 * 加密传输模式
	 */
	public static byte MODE_ENCRYPT_COMMUNICATION = 0;

	/**
	 * 加密存储模式
	 */
	public static byte MODE_ENCRYPT_STORAGE = 0x01;

	/**
	 * 加密
	 */
	public static byte MODE_ENCRYPT = 0;

	/**
	 * 解密
	 */
	public static byte MODE_DECRYPT = 0x01;

	/**
	 * 三重加密
	 */
	public static byte MODE_3DES = 0x01;

	/**
	 * MAC校验
	 */
	public static byte MODE_MAC = 0x01;


	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public EDSCmd createFromParcel(Parcel in) {
			return new EDSCmd(in);
		}

		@Override
		public EDSCmd[] newArray(int size) {
			return new EDSCmd[size];
		}
	};
	private byte[] mac;
	private byte enryptMode;
	private byte enryptOrDecrypt;
	/**
	 * The 3DES and MAC flags default to 0, so their bits stay clear unless a setter changes them.
	 */
	private byte enrypt3DES = 0;
	private byte enryptMAC = 0;
	private byte[] packData;

	public EDSCmd() {
		super();
	}

	EDSCmd(Parcel in) {
		this.enryptMode = in.readByte();
		this.enryptOrDecrypt = in.readByte();
		this.enrypt3DES = in.readByte();
		this.enryptMAC = in.readByte();
		this.packData = ParcelableUtil.readByteArray(in);
		this.mac = ParcelableUtil.readByteArray(in);
	}

	private byte getMode() {
		// Bit 7 holds the transfer/storage mode, bit 6 encrypt or decrypt, bit 1 3DES and bit 0
		// MAC. For example, storage, decrypt, 3DES and MAC all set to 1 give 0x80|0x40|0x02|0x01 =
		// 0xC3.
		return (byte) ((enryptMode << 7) | (enryptOrDecrypt << 6) | (enrypt3DES << 1) | enryptMAC);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 构造指令
	 *
	 * @return cmd
	 */
	public byte[] getCmd() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(getMode());

		// Either array may be null and is then left out, so with neither set the command is just
		// the mode byte.
		if (packData != null)
			baos.write(packData, 0, packData.length);

		if (mac != null)
			baos.write(mac, 0, mac.length);

		return baos.toByteArray();
	}

	/**
	 * @param enrypt3des the enrypt3des to set
	 */
	public void setEnrypt3DES(byte enrypt3des) {
		enrypt3DES = enrypt3des;
	}

	/**
	 * @param enryptMAC the enryptMAC to set
	 */
	public void setEnryptMAC(byte enryptMAC) {
		this.enryptMAC = enryptMAC;
	}

	/**
	 * @param enryptMode the enryptMode to set
	 */
	public void setEnryptMode(byte enryptMode) {
		this.enryptMode = enryptMode;
	}

	/**
	 * @param enryptOrDecrypt the enryptOrDecrypt to set
	 */
	public void setEnryptOrDecrypt(byte enryptOrDecrypt) {
		this.enryptOrDecrypt = enryptOrDecrypt;
	}

	/**
	 * 设置 MAC校验的数据，追加在指令末尾
	 *
	 * @param mac the mac to set
	 */
	public void setMac(byte[] mac) {
		this.mac = mac;
	}

	/**
	 * @param packData the packData to set
	 */
	public void setPackData(byte[] packData) {
		this.packData = packData;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeByte(this.enryptMode);
		out.writeByte(this.enryptOrDecrypt);
		out.writeByte(this.enrypt3DES);
		out.writeByte(this.enryptMAC);
		ParcelableUtil.writeByteArray(out, this.packData);
		ParcelableUtil.writeByteArray(out, this.mac);
	}
}
