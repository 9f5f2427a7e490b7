package com.newland.mtype.module.common.security;

/**
 * 认证模式, 设备以1字节接收
 */
public enum CertifiedModel {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
