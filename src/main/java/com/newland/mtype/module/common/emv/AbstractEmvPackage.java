package com.newland.mtype.module.common.emv;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * EMV数据包: 带{@link EmvTagDefined}的域按标签以TLV编码; 无对应域的标签另存
 */
public abstract class AbstractEmvPackage {

    private final Map<Integer, byte[]> externals = new HashMap<Integer, byte[]>();

    /**
     * @return 本数据包的标签
     */
    public Set getRelativeTags() {
        return getRelativeTags(getClass());
    }

    /**
     * @return 数据包类的标签
     */
    public static Set getRelativeTags(Class clazz) {
        Set<Integer> tags = new LinkedHashSet<Integer>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                EmvTagDefined defined = f.getAnnotation(EmvTagDefined.class);
                if (defined != null) {
                    tags.add(defined.tag());
                }
            }
        }
        return tags;
    }

    /**
     * @return 无对应域的标签的值
     */
    public byte[] getExternal(int tag) {
        return externals.get(tag);
    }

    public void setExternal(int tag, byte[] value) {
        externals.put(tag, value);
    }
}
