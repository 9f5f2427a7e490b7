package com.newland.me.command.lcd;

import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置光标位置
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x0D }, responseClass = CommandResponse.class)
public class SetCursorPositionCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "横坐标", index = 0, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int x;
	@CommandField(description = "纵坐标", index = 1, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int y;

	public SetCursorPositionCommand(Point point) {
		this.x = point.getX();
		this.y = point.getY();
	}
}
