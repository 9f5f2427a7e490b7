package com.newland.mtype.module.common.pin;

/**
 * 工作密钥类型, 设备以1字节接收
 */
public enum WorkingKeyType {
	PININPUT((byte) 0x01),
	MAC((byte) 0x02);

	private final byte code;

	WorkingKeyType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static WorkingKeyType valueOf(byte code) {
		for (WorkingKeyType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
