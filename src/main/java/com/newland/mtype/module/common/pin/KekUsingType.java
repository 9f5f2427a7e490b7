package com.newland.mtype.module.common.pin;

/**
 * 主密钥装载方式, 设备以1字节接收
 */
public enum KekUsingType {
	PLAINTEXT((byte) 0x00);

	private final byte code;

	KekUsingType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static KekUsingType valueOf(byte code) {
		for (KekUsingType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
