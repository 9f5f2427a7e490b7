package com.dralero.mid.util;

public class M3Utility {

    /**
     * 从磁道数据取卡号：去掉起始符 %、;、+ 与结束符 ?，取第一个 "=" 之前的数字
     */
    public static String getCardNo(byte[] track) {
        String data = new String(track);
        while (data.startsWith("%") || data.startsWith(";") || data.startsWith("+")) {
            data = data.substring(1);
        }
        if (data.endsWith("?")) {
            data = data.substring(0, data.length() - 1);
        }
        int end = data.indexOf('=');
        return end < 0 ? data : data.substring(0, end);
    }

    /**
     * 卡号保留前 6 位和后 4 位，其余以 * 屏蔽
     */
    public static String enctryCardNo(String cardNo) throws Exception {
        if (cardNo == null || cardNo.length() < 10) {
            throw new Exception("invalid card number");
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 6; i < cardNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }
}
