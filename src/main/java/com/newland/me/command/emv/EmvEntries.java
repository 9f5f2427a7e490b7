package com.newland.me.command.emv;

import com.newland.codec.BcdUtil;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 查询结果中的多条参数: 每条为2字节BCD长度及其TLV
 */
public class EmvEntries {

    public static byte[] join(List<byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] e : entries) {
            out.write(ISOUtils.intToBCD(e.length, 4, true), 0, 2);
            out.write(e, 0, e.length);
        }
        return out.toByteArray();
    }

    public static List<byte[]> split(byte[] data) {
        List<byte[]> entries = new ArrayList<byte[]>();
        for (int i = 0; data != null && i + 2 <= data.length; ) {
            int len = BcdUtil.bcdToInt(Arrays.copyOfRange(data, i, i + 2), 4);
            entries.add(Arrays.copyOfRange(data, i + 2, i + 2 + len));
            i += 2 + len;
        }
        return entries;
    }
}
