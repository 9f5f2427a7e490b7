package com.newland.me.command.lcd;

import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置刷新方式
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x11 }, responseClass = CommandResponse.class)
public class SetFlushTypeCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "刷新方式", index = 0, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
	private FlushType flushType;

	public SetFlushTypeCommand(FlushType flushType) {
		this.flushType = flushType;
	}
}
