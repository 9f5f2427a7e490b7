package com.renletro.icardreader.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 身份证信息（居民身份证、外国人永久居留身份证、港澳台居民居住证）
 */
public class IdentityCardZ {

    public String name;
    public String sex;
    public String ethnicity;
    public String birth;
    public String birthPrim;
    public String address;
    public String cardNo;
    public String authority;
    public String period;
    public String periodStart;
    public String periodEnd;
    public String periodPrim;
    public String dn;
    public String UUID;
    public String nfcSignature;
    public String timeTag;
    public String originalString;
    public String originalStringNotDecode;

    // 外国人永久居留身份证
    public String englishName;
    public String chineseName;
    public String nationality;
    public String idCardVersion;
    public String idType;
    public String CertType;
    public String issuanceDate;
    public String expiryDate;
    public String authorityCode;
    public String reservedTerm;

    // 港澳台居民居住证
    public String PassCardNo;
    public String PassNu;

    public byte[] avatar;
    public byte[] Fingerprint;
    public byte[] originalBytes;
    public byte[] originalBytesNotDecode;

    public int resCode;

    /**
     * yyyyMMdd 转换为 yyyy年MM月dd日
     */
    public String formatBirth(String birth) {
        if (birth == null || birth.length() != 8) {
            return birth;
        }
        return birth.substring(0, 4) + "年" + birth.substring(4, 6) + "月" + birth.substring(6, 8) + "日";
    }

    /**
     * 有效期限转换为 yyyy.MM.dd-yyyy.MM.dd，非日期的截止日期（如“长期”）原样保留
     */
    public String formatPeriod(String from, String to) {
        return dotted(from) + "-" + dotted(to);
    }

    private static String dotted(String date) {
        if (date == null || !date.matches("\\d{8}")) {
            return date;
        }
        return date.substring(0, 4) + "." + date.substring(4, 6) + "." + date.substring(6, 8);
    }

    /**
     * 读取 UCS-2（低位在前）文字
     */
    public static String extract(byte[] text, int offset, int length) {
        StringBuilder value = new StringBuilder();
        for (int i = offset; i < offset + length && i + 1 < text.length; i += 2) {
            value.append((char) ((text[i] & 0xFF) | (text[i + 1] & 0xFF) << 8));
        }
        return value.toString().trim();
    }

    private static String genderName(String code) {
        if ("1".equals(code)) {
            return "男";
        }
        if ("2".equals(code)) {
            return "女";
        }
        return code;
    }

    /**
     * 解析外国人永久居留身份证文字信息
     */
    public static Map<String, String> extractFPRIDInfo(byte[] text, Map<String, String> info) {
        info = info == null ? new HashMap<String, String>() : info;
        info.put("ID_NAME", extract(text, 0, 120));
        info.put("ID_GENDER_NAME", genderName(extract(text, 120, 2)));
        info.put("ID_NUMBER", extract(text, 122, 30));
        info.put("ID_NATION_NAME", extract(text, 152, 6));
        info.put("ID_CHINESE_NAME", extract(text, 158, 30));
        info.put("ID_VALID_FROM", extract(text, 188, 16));
        info.put("ID_VALID_TO", extract(text, 204, 16));
        info.put("ID_BIRTHDAY", extract(text, 220, 16));
        info.put("ID_ASSIGN_ORG", extract(text, 240, 8));
        return info;
    }

    /**
     * 解析港澳台居民居住证文字信息
     */
    public static Map<String, String> extractGATIDInfo(byte[] text, Map<String, String> info) {
        info = info == null ? new HashMap<String, String>() : info;
        info.put("ID_NAME", extract(text, 0, 30));
        info.put("ID_GENDER_NAME", genderName(extract(text, 30, 2)));
        info.put("ID_BIRTHDAY", extract(text, 36, 16));
        info.put("ID_ADDRESS", extract(text, 52, 70));
        info.put("ID_NUMBER", extract(text, 122, 36));
        info.put("ID_ASSIGN_ORG", extract(text, 158, 30));
        info.put("ID_VALID_FROM", extract(text, 188, 16));
        info.put("ID_VALID_TO", extract(text, 204, 16));
        info.put("ID_ACESSNUM", extract(text, 220, 18));
        info.put("ID_SIGNNUM", extract(text, 238, 4));
        return info;
    }
}
