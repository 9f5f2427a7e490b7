package com.newland.mtype.module.common.iccard;

/**
 * IC卡类型
 */
public enum ICCardType {
    CPUCARD
}
