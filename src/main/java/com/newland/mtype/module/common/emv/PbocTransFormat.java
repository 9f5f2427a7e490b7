package com.newland.mtype.module.common.emv;

/**
 * PBOC交易日志格式: 每条记录的长度
 */
public class PbocTransFormat {

    private final int recordLength;

    public PbocTransFormat(int recordLength) {
        this.recordLength = recordLength;
    }

    public int getRecordLength() {
        return recordLength;
    }
}
