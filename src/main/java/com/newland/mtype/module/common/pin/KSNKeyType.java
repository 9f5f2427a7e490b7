package com.newland.mtype.module.common.pin;

/**
 * KSN密钥类型, 设备以1字节接收
 */
public enum KSNKeyType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
