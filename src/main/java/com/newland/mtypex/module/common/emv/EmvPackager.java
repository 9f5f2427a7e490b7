package com.newland.mtypex.module.common.emv;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.AbstractEmvPackage;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvTagDefined;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * EMV数据包与BER-TLV互转. 域值: 整数为二进制(高位在前), 字符串按标签格式为BCD数字(n)或字符(an), 字节串原样
 */
public class EmvPackager {

    /** 数字格式(BCD)的标签 */
    private static final Set<Integer> NUMERIC_TAGS = new HashSet<Integer>(Arrays.asList(0x5A, 0x9F02, 0x9F03));
    /** 金额的字节数(n12) */
    private static final int AMOUNT_DIGITS = 12;

    private final Map<Integer, EmvTagRef> tagMapping = new HashMap<Integer, EmvTagRef>();

    public EmvPackager() {
        for (Class<?> c : new Class<?>[]{EmvTransInfo.class, EmvCardInfo.class, AIDConfig.class, CAPublicKey.class,
                TerminalConfig.class, SecondIssuanceRequest.class}) {
            for (Field f : c.getDeclaredFields()) {
                EmvTagDefined defined = f.getAnnotation(EmvTagDefined.class);
                if (defined != null) {
                    tagMapping.put(defined.tag(), new EmvTagRef(defined.tag(), formatOf(defined.tag(), f.getType())));
                }
            }
        }
    }

    public Map<Integer, EmvTagRef> getSupportTagMapping() {
        return tagMapping;
    }

    /**
     * 数据包编码为TLV, 空域不编码
     */
    public byte[] pack(AbstractEmvPackage pkg) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Class<?> c = pkg.getClass(); c != AbstractEmvPackage.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    EmvTagDefined defined = f.getAnnotation(EmvTagDefined.class);
                    if (defined == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object value = f.get(pkg);
                    if (value != null) {
                        writeTlv(out, defined.tag(), toBytes(defined.tag(), value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new DeviceRTException(-100, "pack emv package failed", e);
        }
        return out.toByteArray();
    }

    /**
     * TLV解码到数据包; 无对应域的标签存为扩展数据
     */
    public <T extends AbstractEmvPackage> T unpack(byte[] tlv, T pkg) {
        Map<Integer, Field> fields = new HashMap<Integer, Field>();
        for (Class<?> c = pkg.getClass(); c != AbstractEmvPackage.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                EmvTagDefined defined = f.getAnnotation(EmvTagDefined.class);
                if (defined != null) {
                    f.setAccessible(true);
                    fields.put(defined.tag(), f);
                }
            }
        }
        try {
            int i = 0;
            while (i < tlv.length) {
                int tag = tlv[i++] & 0xff;
                if ((tag & 0x1f) == 0x1f) {
                    do {
                        tag = (tag << 8) | (tlv[i] & 0xff);
                    } while ((tlv[i++] & 0x80) != 0);
                }
                int len = tlv[i++] & 0xff;
                if (len > 0x80) {
                    int n = len & 0x7f;
                    len = 0;
                    while (n-- > 0) {
                        len = (len << 8) | (tlv[i++] & 0xff);
                    }
                }
                byte[] value = Arrays.copyOfRange(tlv, i, i + len);
                i += len;
                Field f = fields.get(tag);
                if (f == null) {
                    pkg.setExternal(tag, value);
                } else {
                    f.set(pkg, fromBytes(tag, f.getType(), value));
                }
            }
        } catch (IllegalAccessException | RuntimeException e) {
            throw new DeviceRTException(-101, "unpack emv package failed", e);
        }
        return pkg;
    }

    /**
     * 写一个TLV
     */
    public static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        byte[] t = ISOUtils.intToBytes(tag, true);
        out.write(t, 0, t.length);
        if (value.length > 0xff) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7f) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    private static String formatOf(int tag, Class<?> type) {
        if (type == String.class) {
            return NUMERIC_TAGS.contains(tag) ? "n" : "an";
        }
        return "b";
    }

    private static byte[] toBytes(int tag, Object value) {
        if (value instanceof Integer) {
            return ISOUtils.intToBytes((Integer) value, true);
        }
        if (value instanceof String) {
            String s = (String) value;
            if (NUMERIC_TAGS.contains(tag)) {
                return ISOUtils.str2bcd(tag == 0x5A ? s : ISOUtils.padleft(s, AMOUNT_DIGITS, '0'), false);
            }
            return s.getBytes(StandardCharsets.US_ASCII);
        }
        return (byte[]) value;
    }

    private static Object fromBytes(int tag, Class<?> type, byte[] value) {
        if (type == Integer.class || type == int.class) {
            int v = 0;
            for (byte b : value) {
                v = (v << 8) | (b & 0xff);
            }
            return v;
        }
        if (type == String.class) {
            return NUMERIC_TAGS.contains(tag) ? ISOUtils.hexString(value) : new String(value, StandardCharsets.US_ASCII);
        }
        return value;
    }
}
