package com.newland.me.module.field;

import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 单字节域(byte/Byte); 为null的Byte不写出, 只用于末尾域
 */
public class ByteType implements FieldSerializer {

    @Override
    public void write(ByteArrayOutputStream out, Object value, CommandField field) {
        if (value != null) {
            out.write((Byte) value);
        }
    }

    @Override
    public Object read(ByteBuffer in, Class<?> type, CommandField field) {
        return in.get();
    }
}
