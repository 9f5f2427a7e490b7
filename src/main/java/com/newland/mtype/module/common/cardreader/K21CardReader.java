package com.newland.mtype.module.common.cardreader;

/**
 * K21读卡器, 即{@link CardReader}
 */
public interface K21CardReader extends CardReader {
}
