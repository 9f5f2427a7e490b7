package com.renletro.icardreader.model;

/**
 * SIM卡读取结果
 */
public class IDReadCardInfo {

    public static final String RES_CARD_SUCCESS = "0";
    public static final String RES_CARD_FAILED = "-1";
    public static final String RES_CARD_NO_DERVICE = "-4";

    public String retCode;
    public String ICCID;
    public String CARDTYPE;
}
