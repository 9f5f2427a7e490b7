package com.newland.me.command.emv;

import com.newland.me.module.field.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 切换完整或简易流程
 */
@CommandEntity(commandCode = { 0x1C, 0x08 }, responseClass = CommandResponse.class)
public class LegacySwitchCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "完整流程标志", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte fullFlag;

	public LegacySwitchCommand(boolean fullFlag) {
		this.fullFlag = (byte) (fullFlag ? 1 : 0);
	}
}
