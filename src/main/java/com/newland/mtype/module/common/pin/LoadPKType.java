package com.newland.mtype.module.common.pin;

/**
 * 公钥装载方式, 设备以1字节接收
 */
public enum LoadPKType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
