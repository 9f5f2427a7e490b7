package com.newland.mtype.module.common.pin;

/**
 * 账号输入方式, 设备以1字节接收
 */
public enum AccountInputType {
	UNUSE_ACCOUNT((byte) 0x00),
	USE_ACCOUNT((byte) 0x01);

	private final byte code;

	AccountInputType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static AccountInputType valueOf(byte code) {
		for (AccountInputType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
