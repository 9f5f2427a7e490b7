package com.newland.mtype.module.common.pin;

/**
 * 工作密钥装载方式, 设备以1字节接收
 */
public enum KeyWorkingMode {
	ENCRYPT((byte) 0x00);

	private final byte code;

	KeyWorkingMode(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static KeyWorkingMode valueOf(byte code) {
		for (KeyWorkingMode v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
