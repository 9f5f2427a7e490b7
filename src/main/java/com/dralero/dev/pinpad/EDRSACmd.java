/*
 * Holds one RSA pinpad request that can cross a binder as a Parcelable and be flattened into a
 * command byte array by getCmd. The request holds a key slot, an encrypt/decrypt flag, a
 * public/private key flag and a payload. writeToParcel and the Parcel constructor keep the same
 * order: three single bytes, then the data array through ParcelableUtil.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class EDRSACmd implements Parcelable {
	/**
	 * 加密
	 */
	public static byte MODE_ENCRYPT = 0;

	/**
	 * 解密
	 */
	public static byte MODE_DECRYPT = 0x01;
	/**
	 * 公钥
	 */
	public static byte KEYMODE_PUBLIC = 0;
	/**
	 * 私钥
	 */
	public static byte KEYMODE_PRIVATE = 0x01;
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public EDRSACmd createFromParcel(Parcel in) {
			return new EDRSACmd(in);
		}

		@Override
		public EDRSACmd[] newArray(int size) {
			return new EDRSACmd[size];
		}
	};
	private byte keyID;
	private byte mode_EncryptOrDecrypt;
	private byte mode_key;
	private byte[] data;

	public EDRSACmd() {
		super();
	}

	EDRSACmd(Parcel in) {
		this.keyID = in.readByte();
		this.mode_EncryptOrDecrypt = in.readByte();
		this.mode_key = in.readByte();
		this.data = ParcelableUtil.readByteArray(in);

	}

	private byte getMode() {
		// Packs the encrypt/decrypt flag into bit 7 and the key kind into the low bits. For
		// example, MODE_DECRYPT (1) with KEYMODE_PRIVATE (1) gives 0x81, while MODE_ENCRYPT with
		// KEYMODE_PUBLIC gives 0x00.
		return (byte) ((mode_EncryptOrDecrypt << 7) | mode_key);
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

		baos.write(keyID);
		baos.write(getMode());
		// data must be set before getCmd, because its length is read here. The command is keyID,
		// the mode byte, then the payload, so 16 bytes of data yield 18.
		baos.write(data, 0, data.length);

		return baos.toByteArray();
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * 设置 密码键盘密钥区序号
	 *
	 * @param keyID the keyID to set
	 */
	public void setKeyID(byte keyID) {
		this.keyID = keyID;
	}

	/**
	 * 设置 加密还是解密 MODE_ENCRYPT：加密,MODE_DECRYPT:解密
	 *
	 * @param mode_EncryptOrDecrypt the mode_EncryptOrDecrypt to set
	 */
	public void setMode_EncryptOrDecrypt(byte mode_EncryptOrDecrypt) {
		this.mode_EncryptOrDecrypt = mode_EncryptOrDecrypt;
	}

	/**
	 * 设置 使用的密钥为公钥还是私钥 KEYMODE_PUBLIC：公钥,KEYMODE_PRIVATE:私钥
	 *
	 * @param mode_key the mode_key to set
	 */
	public void setMode_key(byte mode_key) {
		this.mode_key = mode_key;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeByte(keyID);
		out.writeByte(mode_EncryptOrDecrypt);
		out.writeByte(mode_key);
		ParcelableUtil.writeByteArray(out, data);
	}
}
