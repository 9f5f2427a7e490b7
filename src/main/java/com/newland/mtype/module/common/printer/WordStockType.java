package com.newland.mtype.module.common.printer;

/**
 * 字库, 设备以1字节接收
 */
public enum WordStockType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
