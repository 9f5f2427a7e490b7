package com.newland.me.module.field;

import com.newland.codec.BcdUtil;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 字节串域: 定长时原样, 变长时前置2字节BCD长度, 不超过maxLength
 */
public class BytesType implements FieldSerializer {

    @Override
    public void write(ByteArrayOutputStream out, Object value, CommandField field) {
        byte[] b = value == null ? new byte[0] : (byte[]) value;
        if (field.fixedLength() >= 0) {
            byte[] fixed = new byte[field.fixedLength()];
            System.arraycopy(b, 0, fixed, 0, Math.min(b.length, fixed.length));
            out.write(fixed, 0, fixed.length);
            return;
        }
        if (b.length > field.maxLength()) {
            throw new DeviceRTException(-105, field.description() + " too long: " + b.length);
        }
        out.write(ISOUtils.intToBCD(b.length, 4, true), 0, 2);
        out.write(b, 0, b.length);
    }

    @Override
    public Object read(ByteBuffer in, Class<?> type, CommandField field) {
        int len = field.fixedLength();
        if (len < 0) {
            byte[] ll = new byte[2];
            in.get(ll);
            len = BcdUtil.bcdToInt(ll, 4);
        }
        byte[] b = new byte[len];
        in.get(b);
        return b;
    }
}
