package com.newland.mtype.module.common.pin;

/**
 * 加解密方式, 设备以1字节接收
 */
public enum EncryptType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
