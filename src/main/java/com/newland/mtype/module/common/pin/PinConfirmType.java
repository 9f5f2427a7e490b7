package com.newland.mtype.module.common.pin;

/**
 * 密码确认方式, 设备以1字节接收
 */
public enum PinConfirmType {
	ENABLE_ENTER((byte) 0x01),
	DISABLE_ENTER((byte) 0x00);

	private final byte code;

	PinConfirmType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static PinConfirmType valueOf(byte code) {
		for (PinConfirmType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
