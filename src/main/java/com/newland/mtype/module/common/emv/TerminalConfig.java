package com.newland.mtype.module.common.emv;

/**
 * 终端参数
 */
public class TerminalConfig extends AbstractEmvPackage {

    @EmvTagDefined(tag = 0x9F1A)
    private byte[] terminalCountryCode;
    @EmvTagDefined(tag = 0x9F35)
    private Integer terminalType;

    public void setTerminalCountryCode(byte[] terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public void setTerminalType(Integer terminalType) {
        this.terminalType = terminalType;
    }
}
