package com.newland.me.module.field;

import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 单字节域(byte/Byte)
 */
public class ByteType implements FieldSerializer {

    @Override
    public void write(ByteArrayOutputStream out, Object value, CommandField field) {
        out.write(value == null ? 0 : (Byte) value);
    }

    @Override
    public Object read(ByteBuffer in, Class<?> type, CommandField field) {
        return in.get();
    }
}
