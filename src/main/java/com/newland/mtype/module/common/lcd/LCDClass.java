package com.newland.mtype.module.common.lcd;

/**
 * LCD类型, 设备以1字节(序号)收发
 */
public enum LCDClass {
}
