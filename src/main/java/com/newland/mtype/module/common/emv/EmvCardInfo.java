package com.newland.mtype.module.common.emv;

/**
 * 卡片信息: 卡号, 卡序号, 二磁道等效数据
 */
public class EmvCardInfo extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x5A)
    private String cardNo;
    @EmvTagDefined(tag = 0x5F34)
    private Integer cardSequenceNumber;
    @EmvTagDefined(tag = 0x57)
    private byte[] track2;

    public String getCardNo() {
        return cardNo;
    }
}
