package com.newland.mtype.module.common.pin;

/**
 * 串口停止位, 设备以1字节接收
 */
public enum StopBitType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
