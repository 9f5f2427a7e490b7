package com.newland.mtype.module.common.emv;

/**
 * 一条PBOC交易日志
 */
public class PbocTransLog {

    private final byte[] record;

    public PbocTransLog(byte[] record, int len) {
        this.record = new byte[len];
        System.arraycopy(record, 0, this.record, 0, len);
    }

    public byte[] getRecord() {
        return record;
    }
}
