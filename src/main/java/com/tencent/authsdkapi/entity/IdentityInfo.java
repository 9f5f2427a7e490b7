package com.tencent.authsdkapi.entity;

/**
 * 身份信息
 */
public class IdentityInfo {

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 姓名
     */
    private String name;

    private String phoneNum;

    private String out_extra;

    private String out_trade_no;

    public IdentityInfo(String idCard, String name) {
        this.idCard = idCard;
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getOut_extra() {
        return out_extra;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
