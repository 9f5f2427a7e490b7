package com.newland.mtypex.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指令或应答的一个域, 按index顺序编解码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CommandField {

    String description();

    int index();

    int maxLength();

    /** 定长字节数, -1为变长 */
    int fixedLength() default -1;

    /** 域的编解码器, 实现{@link FieldSerializer} */
    Class<?> serializer();
}
