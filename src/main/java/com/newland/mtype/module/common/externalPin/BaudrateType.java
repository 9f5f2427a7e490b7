package com.newland.mtype.module.common.externalPin;

/**
 * 串口波特率, 设备以1字节接收
 */
public enum BaudrateType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
