package com.newland.mtype.module.common.externalPin;

/**
 * 串口数据位, 设备以1字节接收
 */
public enum DataBitType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
