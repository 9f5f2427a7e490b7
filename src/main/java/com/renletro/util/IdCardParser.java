/*
 * Decodes a fixed-layout ID card record of 256 bytes into a map of named text fields. Each field
 * is a run of two-byte character units at a fixed offset. The gender and nation codes are also
 * looked up in static tables to add their names, and a code missing from a table gives a null
 * name.
 */
package com.renletro.util;

import com.renletro.common.ByteUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 居民身份证信息解析器
 */
public class IdCardParser {
    /**
     * Maps two-digit nation codes to names.
     */
    private static Map<String, String> nationNames = new HashMap<String, String>();
    /**
     * Maps one-digit gender codes to names.
     */
    private static Map<String, String> genderNames = new HashMap<String, String>();

    static {
        nationNames.put("01", "汉族");
        nationNames.put("02", "蒙古族");
        nationNames.put("03", "回族");
        nationNames.put("04", "藏族");
        nationNames.put("05", "维吾尔族");
        nationNames.put("06", "苗族");
        nationNames.put("07", "彝族");
        nationNames.put("08", "壮族");
        nationNames.put("09", "布依族");
        nationNames.put("10", "朝鲜族");
        nationNames.put("11", "满族");
        nationNames.put("12", "侗族");
        nationNames.put("13", "瑶族");
        nationNames.put("14", "白族");
        nationNames.put("15", "土家族");
        nationNames.put("16", "哈尼族");
        nationNames.put("17", "哈萨克族");
        nationNames.put("18", "傣族");
        nationNames.put("19", "黎族");
        nationNames.put("20", "傈僳族");
        nationNames.put("21", "佤族");
        nationNames.put("22", "畲族");
        nationNames.put("23", "高山族");
        nationNames.put("24", "拉祜族");
        nationNames.put("25", "水族");
        nationNames.put("26", "东乡族");
        nationNames.put("27", "纳西族");
        nationNames.put("28", "景颇族");
        nationNames.put("29", "柯尔克孜族");
        nationNames.put("30", "土族");
        nationNames.put("31", "达翰尔族");
        nationNames.put("32", "仫佬族");
        nationNames.put("33", "羌族");
        nationNames.put("34", "布朗族");
        nationNames.put("35", "撒拉族");
        nationNames.put("36", "毛南族");
        nationNames.put("37", "仡佬族");
        nationNames.put("38", "锡伯族");
        nationNames.put("39", "阿昌族");
        nationNames.put("40", "普米族");
        nationNames.put("41", "塔吉克族");
        nationNames.put("42", "怒族");
        nationNames.put("43", "乌孜别克族");
        nationNames.put("44", "俄罗斯族");
        nationNames.put("45", "鄂温克族");
        nationNames.put("46", "德昂族");
        nationNames.put("47", "保安族");
        nationNames.put("48", "裕固族");
        nationNames.put("49", "京族");
        nationNames.put("50", "塔塔尔族");
        nationNames.put("51", "独龙族");
        nationNames.put("52", "鄂伦春族");
        nationNames.put("53", "赫哲族");
        nationNames.put("54", "门巴族");
        nationNames.put("55", "珞巴族");
        nationNames.put("56", "基诺族");
        nationNames.put("57", "其它");
        nationNames.put("98", "外国人入籍");

        genderNames.put("0", "未知");
        genderNames.put("1", "男");
        genderNames.put("2", "女");
        genderNames.put("9", "未说明");
    }

    /**
     * Reads length / 2 characters, each built from two bytes through ByteUtil.readInt with its
     * false flag, then trims surrounding whitespace; e.g. the 30-byte name field yields up to 15
     * characters.
     */
    private static String decodeText(byte[] text, int offset, int length) {
        String value = "";

        for (int i = offset; i < offset + length; i += 2) {
            value += (char) ByteUtil.readInt(false, i, 2, text);
        }

        return value.trim();
    }

    /**
     * 解析身份证数据
     *
     * @param buffer
     *            数据缓存
     * @param idCard
     *            身份证解析结果存放map
     * @return 身份证信息Map对象
     */
    public static Map parseIdCard(byte[] buffer, Map idCard) {
        // A null map gets a fresh HashMap; otherwise the results are added to the caller's map,
        // which is returned, and existing keys of the same names are replaced.
        idCard = idCard == null ? new HashMap() : idCard;

        {
            // The name occupies bytes 0 to 30, which is 15 characters.
            idCard.put("ID_NAME", decodeText(buffer, 0, 0 + 30));

            // The gender code is one character at bytes 30 to 32, e.g. 1, which is then looked up
            // in genderNames.
            String sex = decodeText(buffer, 30, 32 - 30);

            idCard.put("ID_GENDER_CODE", sex);

            idCard.put("ID_GENDER_NAME", IdCardParser.genderNames.get(sex));

            // The nation code is two characters at bytes 32 to 36, e.g. 01, which is then looked
            // up in nationNames.
            String ethnico = decodeText(buffer, 32, 36 - 32);

            idCard.put("ID_NATION_CODE", ethnico);
            idCard.put("ID_NATION_NAME", IdCardParser.nationNames.get(ethnico));

            // The birthday is 8 characters at bytes 36 to 52, and the address is 35 characters at
            // bytes 52 to 122.
            idCard.put("ID_BIRTHDAY", decodeText(buffer, 36, 52 - 36).trim());

            idCard.put("ID_ADDRESS", decodeText(buffer, 52, 122 - 52).trim());
        }

        {
            // The ID number takes 18 characters at bytes 122 to 158, and the issuing organisation
            // takes 15 characters at bytes 158 to 188.
            idCard.put("ID_NUMBER", decodeText(buffer, 122, 158 - 122));

            idCard.put("ID_ASSIGN_ORG", decodeText(buffer, 158, 188 - 158));

            // The validity start and end are 8 characters each, at bytes 188 to 204 and 204 to
            // 220.
            idCard.put("ID_VALID_FROM",
                    decodeText(buffer, 188, 204 - 188));

            idCard.put("ID_VALID_TO",
                    decodeText(buffer, 204, 220 - 204));

            // The last field takes 18 characters at bytes 220 to 256, so the layout needs 256
            // bytes in all.
            idCard.put("ID_ADDRESS_NEW", decodeText(buffer, 220, 256 - 220));
        }

        return idCard;
    }
}
