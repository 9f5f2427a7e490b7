package com.newland.mtype.module.common.rfcard;

/**
 * 非接卡类型, 设备以1字节(序号)接收
 */
public enum RFCardType {
    ACARD,
    BCARD
}
