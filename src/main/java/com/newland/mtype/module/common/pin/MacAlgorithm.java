package com.newland.mtype.module.common.pin;

/**
 * MAC算法, 设备以1字节接收
 */
public enum MacAlgorithm {
	X919((byte) 0x01);

	private final byte code;

	MacAlgorithm(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static MacAlgorithm valueOf(byte code) {
		for (MacAlgorithm v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
