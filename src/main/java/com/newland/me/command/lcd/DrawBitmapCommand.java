package com.newland.me.command.lcd;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 绘制位图
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x02 }, responseClass = CommandResponse.class)
public class DrawBitmapCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "图形数据", index = 0, maxLength = 1024, serializer = BytesType.class)
	private byte[] picture;

	public DrawBitmapCommand(PicBitmap picture) {
		this.picture = picture.toBytes();
	}
}
