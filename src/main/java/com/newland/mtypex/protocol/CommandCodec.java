package com.newland.mtypex.protocol;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.util.ISOUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * K21报文编解码: 域按{@link CommandField#index()}顺序, 报文为
 * 02 | 长度(2字节BCD) | 指令码 | 2F | 内容 | 03 | 校验(长度至03的异或)
 */
public class CommandCodec {

    public static final byte STX = 0x02;
    public static final byte SEPARATOR = 0x2f;
    public static final byte ETX = 0x03;

    private static final Map<Class<?>, FieldSerializer> SERIALIZERS = new ConcurrentHashMap<Class<?>, FieldSerializer>();

    /**
     * @return 类及其父类中带{@link CommandField}的域, 按index排序
     */
    public static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(CommandField.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        fields.sort(Comparator.comparingInt(f -> f.getAnnotation(CommandField.class).index()));
        return fields;
    }

    public static FieldSerializer serializerOf(CommandField field) {
        return SERIALIZERS.computeIfAbsent(field.serializer(), c -> {
            try {
                return (FieldSerializer) c.getConstructor().newInstance();
            } catch (Exception e) {
                throw new DeviceRTException(-100, "bad serializer " + c.getName(), e);
            }
        });
    }

    /**
     * 按域定义编码对象
     */
    public static byte[] encode(Object target) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Field f : fieldsOf(target.getClass())) {
                CommandField cf = f.getAnnotation(CommandField.class);
                serializerOf(cf).write(out, f.get(target), cf);
            }
        } catch (IllegalAccessException e) {
            throw new DeviceRTException(-100, "encode failed", e);
        }
        return out.toByteArray();
    }

    /**
     * 按域定义解码到对象; 报文中缺少的末尾域保持默认值
     */
    public static void decode(Object target, ByteBuffer in) {
        try {
            for (Field f : fieldsOf(target.getClass())) {
                if (!in.hasRemaining()) {
                    break;
                }
                CommandField cf = f.getAnnotation(CommandField.class);
                f.set(target, serializerOf(cf).read(in, f.getType(), cf));
            }
        } catch (IllegalAccessException e) {
            throw new DeviceRTException(-100, "decode failed", e);
        }
    }

    /**
     * 组报文
     */
    public static byte[] pack(byte[] code, byte[] content) {
        int len = code.length + 1 + content.length;
        ByteBuffer buf = ByteBuffer.allocate(len + 5);
        buf.put(STX).put(ISOUtils.intToBCD(len, 4, true)).put(code).put(SEPARATOR).put(content).put(ETX);
        buf.put(lrc(buf.array(), 1, buf.position()));
        return buf.array();
    }

    /**
     * 异或校验, 范围[from, to)
     */
    public static byte lrc(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) {
            x ^= b[i];
        }
        return x;
    }
}
