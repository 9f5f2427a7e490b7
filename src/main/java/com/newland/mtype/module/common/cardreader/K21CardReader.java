package com.newland.mtype.module.common.cardreader;

/**
 * K21读卡模块
 */
public interface K21CardReader extends CardReader {
}
