package com.newland.me.emv.config;

import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.FieldSerializer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * EMV工作模式域, 1字节
 */
public class EmvModeType implements FieldSerializer {

	@Override
	public void write(ByteArrayOutputStream out, Object value, CommandField field) {
		out.write(((EmvWorkingMode) value).getCode());
	}

	@Override
	public Object read(ByteBuffer in, Class<?> type, CommandField field) {
		return EmvWorkingMode.valueOf(in.get());
	}
}
