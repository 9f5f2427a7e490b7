package com.newland.me.command.lcd;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 显示文字一段时间(十六进制的GBK文字, 毫秒)
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x06 }, responseClass = CommandResponse.class)
public class DrawTextWithinTimeCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "文字", index = 0, maxLength = 512, serializer = BytesType.class)
	private byte[] text;
	@CommandField(description = "显示时间(毫秒)", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int time;

	public DrawTextWithinTimeCommand(String hexString, int time) {
		this.text = ISOUtils.hex2byte(hexString);
		this.time = time;
	}
}
