package com.newland.mtype.module.common.printer;

/**
 * 打印机状态, 设备以1字节返回
 */
public enum PrinterStatus {
	NORMAL((byte) 0x00),
	OUT_OF_PAPER((byte) 0x01);

	private final byte code;

	PrinterStatus(byte code) {
		this.code = code;
	}

	public byte getCode() {
		return code;
	}

	public static PrinterStatus valueOf(byte code) {
		for (PrinterStatus v : values()) {
			if (v.code == code) {
				return v;
			}
		}
		return null;
	}
}
