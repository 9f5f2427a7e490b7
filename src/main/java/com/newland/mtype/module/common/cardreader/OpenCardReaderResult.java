package com.newland.mtype.module.common.cardreader;

/**
 * 读卡结果: 发现卡片的读卡器
 */
public class OpenCardReaderResult {
    private final byte[] readerTypes;

    public OpenCardReaderResult(byte[] readerTypes) {
        this.readerTypes = readerTypes;
    }
}
