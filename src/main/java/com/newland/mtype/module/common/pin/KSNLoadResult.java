package com.newland.mtype.module.common.pin;

/**
 * IPEK装载结果, 设备以1字节返回
 */
public enum KSNLoadResult {
	SUCCESS((byte) 0x00),
	FAILED((byte) 0x01);

	private final byte code;

	KSNLoadResult(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static KSNLoadResult valueOf(byte code) {
		for (KSNLoadResult v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
