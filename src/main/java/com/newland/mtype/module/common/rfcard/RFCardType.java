package com.newland.mtype.module.common.rfcard;

/**
 * 非接卡类型, 设备以1字节接收
 */
public enum RFCardType {
	ACARD((byte) 0x00),
	BCARD((byte) 0x01);

	private final byte code;

	RFCardType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static RFCardType valueOf(byte code) {
		for (RFCardType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
