package com.newland.mtype.module.common.emv;

import com.newland.mtype.ModuleType;

/**
 * 交易信息: 内核执行结果及交易数据
 */
public class EmvTransInfo extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0xDF75)
    private Integer executeRslt;
    @EmvTagDefined(tag = 0xDF76)
    private Integer openCardType;
    @EmvTagDefined(tag = 0x5A)
    private String cardNo;
    @EmvTagDefined(tag = 0x9F26)
    private byte[] appCryptogram;
    @EmvTagDefined(tag = 0x9F27)
    private Integer cryptogramInformationData;
    @EmvTagDefined(tag = 0x8A)
    private String authorisationResponseCode;

    public Integer getExecuteRslt() {
        return executeRslt;
    }

    public void setOpenCardType(ModuleType openCardType) {
        this.openCardType = openCardType.ordinal();
    }

    public String getCardNo() {
        return cardNo;
    }

    public byte[] getAppCryptogram() {
        return appCryptogram;
    }

    public Integer getCryptogramInformationData() {
        return cryptogramInformationData;
    }
}
