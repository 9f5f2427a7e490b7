package com.newland.me.command.lcd;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置文字颜色: 0正常, 1反显文字, 2反显背景
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x12 }, responseClass = CommandResponse.class)
public class SetWordsColorCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "颜色", index = 0, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
	private Color color;
	@CommandField(description = "方式", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;

	public SetWordsColorCommand(Color color, byte mode) {
		this.color = color;
		this.mode = mode;
	}
}
