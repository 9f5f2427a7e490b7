package com.newland.mtype.module.common.pin;

/**
 * 公钥装载结果, 设备以1字节返回
 */
public enum LoadPKResultCode {
	SUCCESS((byte) 0x00),
	FAILED((byte) 0x01);

	private final byte code;

	LoadPKResultCode(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static LoadPKResultCode valueOf(byte code) {
		for (LoadPKResultCode v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
