package com.newland.mtype.module.common.iccard;

/**
 * IC卡类型, 设备以1字节接收
 */
public enum ICCardType {
	CPUCARD((byte) 0x00);

	private final byte code;

	ICCardType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static ICCardType valueOf(byte code) {
		for (ICCardType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
