package com.newland.mtype.module.common.lcd;

/**
 * LCD刷新方式, 设备以1字节(序号)收发
 */
public enum FlushType {
}
