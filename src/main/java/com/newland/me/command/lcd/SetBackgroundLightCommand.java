package com.newland.me.command.lcd;

import com.newland.me.module.field.ByteType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 开关背光
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x0C }, responseClass = CommandResponse.class)
public class SetBackgroundLightCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "背光", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte on;

	public SetBackgroundLightCommand(boolean on) {
		this.on = (byte) (on ? 1 : 0);
	}
}
