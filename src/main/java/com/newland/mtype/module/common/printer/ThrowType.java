package com.newland.mtype.module.common.printer;

/**
 * 走纸方式, 设备以1字节接收
 */
public enum ThrowType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
