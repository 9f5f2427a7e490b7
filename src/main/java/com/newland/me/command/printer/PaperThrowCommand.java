package com.newland.me.command.printer;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 走纸
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x06 }, responseClass = CommandResponse.class)
public class PaperThrowCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "走纸方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte throwType;
	@CommandField(description = "距离", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int distance;

	public PaperThrowCommand(ThrowType throwType, int distance) {
		this.throwType = throwType.getCode();
		this.distance = distance;
	}
}
