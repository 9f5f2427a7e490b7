package com.newland.mtype.module.common.security;

/**
 * 认证数据模式, 设备以1字节接收
 */
public enum AuthDataMode {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
