package com.newland.me.command.lcd;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置显示方式
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x0E }, responseClass = CommandResponse.class)
public class SetDisplayTypeCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "显示方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte dispType;

	public SetDisplayTypeCommand(DispType dispType) {
		this.dispType = dispType.getCode();
	}
}
