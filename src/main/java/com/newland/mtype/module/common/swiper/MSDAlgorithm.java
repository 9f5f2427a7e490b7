package com.newland.mtype.module.common.swiper;

/**
 * 磁道加密算法, 设备以1字节(序号)接收
 */
public enum MSDAlgorithm {
}
