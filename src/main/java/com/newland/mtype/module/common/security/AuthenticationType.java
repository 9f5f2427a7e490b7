package com.newland.mtype.module.common.security;

/**
 * 认证类型, 设备以1字节接收
 */
public enum AuthenticationType {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
