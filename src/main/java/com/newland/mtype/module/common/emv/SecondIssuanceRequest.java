package com.newland.mtype.module.common.emv;

/**
 * 联机应答: 授权响应码及发卡行认证数据
 */
public class SecondIssuanceRequest extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x8A)
    private String authorisationResponseCode;
    @EmvTagDefined(tag = 0x91)
    private byte[] issuerAuthenticationData;

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }
}
