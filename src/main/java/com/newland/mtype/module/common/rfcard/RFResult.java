package com.newland.mtype.module.common.rfcard;

/**
 * 非接卡上电结果
 */
public class RFResult {

    private final RFCardType qpCardType;

    public RFResult(RFCardType qpCardType) {
        this.qpCardType = qpCardType;
    }

    public RFCardType getQpCardType() {
        return qpCardType;
    }
}
