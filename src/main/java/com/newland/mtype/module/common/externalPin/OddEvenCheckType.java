package com.newland.mtype.module.common.externalPin;

/**
 * 串口校验方式, 设备以1字节接收
 */
public enum OddEvenCheckType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
