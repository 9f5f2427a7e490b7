package com.newland.me.module.field;

import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 整数域, fixedLength字节, 高位在前
 */
public class IntType implements FieldSerializer {

    @Override
    public void write(ByteArrayOutputStream out, Object value, CommandField field) {
        int v = (Integer) value;
        for (int i = field.fixedLength() - 1; i >= 0; i--) {
            out.write(v >>> (i * 8));
        }
    }

    @Override
    public Object read(ByteBuffer in, Class<?> type, CommandField field) {
        int v = 0;
        for (int i = 0; i < field.fixedLength(); i++) {
            v = (v << 8) | (in.get() & 0xff);
        }
        return v;
    }
}
