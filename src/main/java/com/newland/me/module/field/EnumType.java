package com.newland.me.module.field;

import com.newland.codec.BcdUtil;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

/**
 * 枚举域, 以序号为1字节(null为FF); 枚举数组前置2字节BCD个数
 */
public class EnumType implements FieldSerializer {

    private static final int NONE = 0xff;

    @Override
    public void write(ByteArrayOutputStream out, Object value, CommandField field) {
        if (value instanceof Enum[]) {
            Enum<?>[] values = (Enum<?>[]) value;
            out.write(ISOUtils.intToBCD(values.length, 4, true), 0, 2);
            for (Enum<?> e : values) {
                out.write(e.ordinal());
            }
        } else if (value == null && field.fixedLength() < 0) {
            out.write(0);
            out.write(0);
        } else {
            out.write(value == null ? NONE : ((Enum<?>) value).ordinal());
        }
    }

    @Override
    public Object read(ByteBuffer in, Class<?> type, CommandField field) {
        if (type.isArray()) {
            byte[] ll = new byte[2];
            in.get(ll);
            int n = BcdUtil.bcdToInt(ll, 4);
            Object values = Array.newInstance(type.getComponentType(), n);
            for (int i = 0; i < n; i++) {
                Array.set(values, i, constant(type.getComponentType(), in.get()));
            }
            return values;
        }
        return constant(type, in.get());
    }

    private static Object constant(Class<?> type, byte code) {
        int ordinal = code & 0xff;
        return ordinal == NONE ? null : type.getEnumConstants()[ordinal];
    }
}
