package com.newland.mtype.module.common.lcd;

/**
 * LCD颜色, 设备以1字节(序号)收发
 */
public enum Color {
}
