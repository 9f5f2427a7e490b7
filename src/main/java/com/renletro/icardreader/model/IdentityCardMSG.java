package com.renletro.icardreader.model;

/**
 * 上传签名用的身份证信息
 */
public class IdentityCardMSG {

    public String appToken;
    public String appKey;

    // 外国人永久居留身份证
    public String englishName;
    public String nationality;
    public String idType;
    public String chineseName;
    public String idCardVersion;
    public String authorityCode;
    public String birth;
    public String dn;
    public String cardNo;
    public String issuanceDate;
    public String expiryDate;
    public String reservedTerm;

    // 居民身份证、港澳台居民居住证
    public String Name;
    public String Address;
    public String IssuedAt;
    public String Born;
    public String CardNo;
    public String PassCardNo;
    public String PassNu;
    public String CertType;
    public String EffectedDate;
    public String ExpiredDate;
    public String Sex;
    public String Dn;
    public String Nation;

    public String contentSign;
    public String avatar;
    public String photoSign;
}
