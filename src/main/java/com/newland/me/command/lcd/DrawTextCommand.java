package com.newland.me.command.lcd;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 显示文字(十六进制的GBK文字)
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x05 }, responseClass = CommandResponse.class)
public class DrawTextCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "文字", index = 0, maxLength = 512, serializer = BytesType.class)
	private byte[] text;

	public DrawTextCommand(String hexString) {
		this.text = ISOUtils.hex2byte(hexString);
	}
}
