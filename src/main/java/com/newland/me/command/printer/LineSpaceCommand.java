package com.newland.me.command.printer;

import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置行间距
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x04 }, responseClass = CommandResponse.class)
public class LineSpaceCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "行间距", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int lineSpace;

	public LineSpaceCommand(int lineSpace) {
		this.lineSpace = lineSpace;
	}
}
