package com.newland.mtype.module.common.iccard;

/**
 * IC卡槽
 */
public enum ICCardSlot {
    IC1
}
