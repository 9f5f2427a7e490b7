package com.newland.mtype.module.common.lcd;

/**
 * LCD字体大小, 设备以1字节(序号)收发
 */
public enum FontSize {
}
