package com.renletro.card;

/**
 * 字节数据转换为文本
 */
public class BytesText {

    /**
     * @return 大写十六进制文本，无分隔
     */
    public static String toText(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
