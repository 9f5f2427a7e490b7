package com.newland.mtype.module.common.pin;

/**
 * 密钥管理体系, 设备以1字节接收
 */
public enum KeyManageType {
	MKSK((byte) 0x00),
	FIXED((byte) 0x01);

	private final byte code;

	KeyManageType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static KeyManageType valueOf(byte code) {
		for (KeyManageType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
