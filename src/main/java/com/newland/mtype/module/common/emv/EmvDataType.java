package com.newland.mtype.module.common.emv;

/**
 * 交易数据类型, 设备以1字节(序号)接收
 */
public enum EmvDataType {
}
