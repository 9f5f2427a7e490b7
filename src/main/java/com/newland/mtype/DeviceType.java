package com.newland.mtype;

/**
 * 设备型号, 设备以1字节返回
 */
public enum DeviceType {
	N900((byte) 0x01);

	private final byte code;

	DeviceType(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static DeviceType valueOf(byte code) {
		for (DeviceType v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
