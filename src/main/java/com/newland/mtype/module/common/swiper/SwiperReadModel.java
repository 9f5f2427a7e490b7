package com.newland.mtype.module.common.swiper;

/**
 * 磁道读取模式, 设备以1字节接收
 */
public enum SwiperReadModel {
	;

	public byte getCode() {
		return (byte) ordinal();
	}
}
