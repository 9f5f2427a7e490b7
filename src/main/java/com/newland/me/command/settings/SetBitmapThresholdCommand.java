package com.newland.me.command.settings;

import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置点阵打印阈值
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x0C }, responseClass = CommandResponse.class)
public class SetBitmapThresholdCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "阈值", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int value;

	public SetBitmapThresholdCommand(int value) {
		this.value = value;
	}
}
