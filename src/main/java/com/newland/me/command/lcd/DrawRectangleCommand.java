package com.newland.me.command.lcd;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 绘制矩形
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x04 }, responseClass = CommandResponse.class)
public class DrawRectangleCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "图形数据", index = 0, maxLength = 1024, serializer = BytesType.class)
	private byte[] picture;

	public DrawRectangleCommand(PicRectangle picture) {
		this.picture = picture.toBytes();
	}
}
