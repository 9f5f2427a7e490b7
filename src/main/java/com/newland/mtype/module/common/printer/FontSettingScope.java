package com.newland.mtype.module.common.printer;

/**
 * 字体设置范围, 设备以1字节接收
 */
public enum FontSettingScope {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
