package com.newland.mtype.module.common.printer;

/**
 * 字体, 设备以1字节接收
 */
public enum FontType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
