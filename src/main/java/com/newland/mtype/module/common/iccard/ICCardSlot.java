package com.newland.mtype.module.common.iccard;

/**
 * IC卡卡座, 设备以1字节接收
 */
public enum ICCardSlot {
	IC1((byte) 0x00);

	private final byte code;

	ICCardSlot(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static ICCardSlot valueOf(byte code) {
		for (ICCardSlot v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
