package com.newland.mtypex.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 域编解码器, 由{@link CommandField#serializer()}指定, 须有公开无参构造
 */
public interface FieldSerializer {

    void write(ByteArrayOutputStream out, Object value, CommandField field);

    Object read(ByteBuffer in, Class<?> type, CommandField field);
}
