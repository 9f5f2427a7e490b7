package com.newland.mtype.module.common.printer;

/**
 * 打印结果, 设备以1字节返回
 */
public enum PrinterResult {
	SUCCESS((byte) 0x00),
	GENERAL_ERROR((byte) 0x01);

	private final byte code;

	PrinterResult(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static PrinterResult valueOf(byte code) {
		for (PrinterResult v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
