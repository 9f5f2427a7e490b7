package com.cyrelio.sdk.bt;

/**
 * 联通读卡器协议帧：A5 | 长度 | 类型 | 命令 | 数据 | 校验（长度到数据末尾之和的低字节）
 */
public class BtUnicomProto {

	public static byte[] FormatDownLinkData(byte type, byte cmd, byte[] data) {
		int dataLen = data == null ? 0 : data.length;
		byte[] frame = new byte[5 + dataLen];
		frame[0] = (byte) 0xA5;
		frame[1] = (byte) (dataLen + 2);
		frame[2] = type;
		frame[3] = cmd;
		if (data != null) {
			System.arraycopy(data, 0, frame, 4, dataLen);
		}
		frame[frame.length - 1] = checksum(frame, 1, frame.length - 1);
		return frame;
	}

	public static boolean is_checksum_ok(byte[] frame) {
		return frame != null && frame.length >= 3 && frame[frame.length - 1] == checksum(frame, 1, frame.length - 1);
	}

	private static byte checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++) {
			sum += b[i] & 0xFF;
		}
		return (byte) sum;
	}
}
