package com.newland.mtype.module.common.printer;

/**
 * 文字类型, 设备以1字节接收
 */
public enum LiteralType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
