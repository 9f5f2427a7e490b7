/*
 * Builds a pinpad MAC request that can travel as a Parcelable and be turned into command bytes.
 * Setters fill the mode, key slot, algorithm type, an optional random block and the data. A
 * setData overload can pad the data to a multiple of 8 bytes. getCmd emits the mode, key slot and
 * type, then the random block when the mode asks for it, then the data. writeToParcel and the
 * Parcel constructor share one field order, ending with the SM4 flag byte.
 */
package com.dralero.dev.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralero.dev.util.ParcelableUtil;

import java.io.ByteArrayOutputStream;

public class GetMacCmd implements Parcelable {

	/**
	 * 数据格式00
	 */
	public static byte DATA_FORMAT_00 = 0;

	/**
	 * 数据格式80
	 */
	public static byte DATA_FORMAT_80 = 1;

	/**
	 * 数据格式：不足8的整数倍时补00
	 */
	public static byte DATA_FORMAT_NOTENOUGH_00 = 2;
	public static byte MODE_DEFAULT = 0;
	public static byte MODE_DEFINE = 1;
	public static byte MODE_DEFINE_SR = 65;
	public static byte TYPE_X919 = 2;
	public static byte TYPE_CUP_ECB = 3;
	public static byte TYPE_X919_MP = 4;
	public static byte TYPE_BOC_EXTENED = 5;
	public static byte TYPE_X919_00 = 6;
	public static byte TYPE_XOR_3DES = 7;
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public GetMacCmd createFromParcel(Parcel in) {
			return new GetMacCmd(in);
		}

		@Override
		public GetMacCmd[] newArray(int size) {
			return new GetMacCmd[size];
		}
	};
	private byte mode = 0;
	private byte wKeyID = 0;
	private byte type;
	private byte[] random;
	private byte[] data;
	/**
	 * Defaults to 1, which getCmd shifts into bit 7 of the mode byte; setUseSm4(true) stores 0 and
	 * setUseSm4(false) stores 1.
	 */
	private byte useSm4 = 1;

	public GetMacCmd() {
		super();
	}

	GetMacCmd(Parcel in) {
		this.mode = in.readByte();
		this.wKeyID = in.readByte();
		this.type = in.readByte();
		this.random = ParcelableUtil.readByteArray(in);
		this.data = ParcelableUtil.readByteArray(in);
		this.useSm4 = in.readByte();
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
		// Writes the merged byte back into the field, so a later writeToParcel sends the mode with
		// bit 7 already set. Repeated getCmd calls give the same byte because OR-ing the same bit
		// again changes nothing.
		mode = (byte) (mode | (useSm4 << 7));
		baos.write(mode);
		baos.write(wKeyID);
		baos.write(type);

		// Random is sent only when bit 0 of the mode is set. For example, mode 1 with useSm4 1
		// becomes 0x81 and includes it, while mode 0 drops it even if random was set.
		if (((mode & 1) == MODE_DEFINE || mode == MODE_DEFINE_SR) && random != null) {
			baos.write(random, 0, random.length);
		}

		if (data != null)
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
	 * @param origData   the data to set
	 * @param data_mode, 选择DATA_FORMAT_00 DATA_FORMAT_80或DATA_FORMAT_NOTENOUGH_00时，
	 *                   会对数据进行补齐操作
	 * @throws Exception
	 */
	public void setData(byte[] origData, byte data_mode) throws Exception {
		// ByteArrayOutputStream.write(byte[]) is declared to throw IOException, hence the throws
		// clause; a null origData throws NullPointerException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (data_mode == DATA_FORMAT_00) {// 数据后面补0x00直到8的整数倍
			baos.write(origData);
			baos.write(0x00);
			byte[] temp = baos.toByteArray();

			if (temp.length % 8 != 0) {
				// The 0x00 marker counts toward the length. For example, 5 bytes become 6 and get
				// 2 more zeros to reach 8, while 8 bytes become 9 and get 7 zeros to reach 16.
				int addLen = 8 - temp.length % 8;
				for (int i = 0; i < addLen; i++) {
					baos.write(0x00);
				}
			}

		} else if (data_mode == DATA_FORMAT_80) {// 数据后面补0x80，再补0x00直到8的整数倍
			baos.write(origData);
			baos.write(0x80);
			byte[] temp = baos.toByteArray();

			if (temp.length % 8 != 0) {
				// Same padding after a 0x80 marker. For example, 7 bytes plus the marker make
				// exactly 8 and need no zeros.
				int addLen = 8 - temp.length % 8;
				for (int i = 0; i < addLen; i++) {
					baos.write(0x00);
				}
			}
		} else if (data_mode == DATA_FORMAT_NOTENOUGH_00) {// 不足8的整数倍时补0x00
			baos.write(origData);
			byte[] temp = baos.toByteArray();

			if (temp.length % 8 != 0) {
				// No marker is added, so 8 bytes stay 8 and empty data stays empty, while 10 bytes
				// get 6 zeros to reach 16.
				int addLen = 8 - temp.length % 8;
				for (int i = 0; i < addLen; i++) {
					baos.write(0x00);
				}
			}
		} else {// 不补齐
			// Any other data_mode value stores the bytes unpadded.
			baos.write(origData);
		}

		this.data = baos.toByteArray();
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/**
	 * @param random 该随机数在mode为MODE_DEFINE或MODE_DEFINE_SR时设置有效
	 */
	public void setRandom(byte[] random) {
		this.random = random;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * @param use
	 *            true 表示使用sm4， false 表示不使用sm4
	 */
	public void setUseSm4(boolean use) {
		this.useSm4 = (byte) (use ? 0 : 1);
	}

	/**
	 * @param wKeyID the wKeyID to set
	 */
	public void setwKeyID(byte wKeyID) {
		this.wKeyID = wKeyID;
	}

	@Override
	public void writeToParcel(Parcel out, int flag) {
		out.writeByte(this.mode);
		out.writeByte(this.wKeyID);
		out.writeByte(this.type);
		ParcelableUtil.writeByteArray(out, this.random);
		ParcelableUtil.writeByteArray(out, this.data);
		out.writeByte(this.useSm4);
	}
}
