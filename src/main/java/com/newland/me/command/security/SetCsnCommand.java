package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置CSN
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x07 }, responseClass = CommandResponse.class)
public class SetCsnCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte type;
	@CommandField(description = "CSN", index = 1, maxLength = 64, serializer = BytesType.class)
	private byte[] csn;

	public SetCsnCommand(byte type, String csn) {
		this.type = type;
		this.csn = csn.getBytes();
	}
}
