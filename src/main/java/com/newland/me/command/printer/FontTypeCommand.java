package com.newland.me.command.printer;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置字体
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x05 }, responseClass = CommandResponse.class)
public class FontTypeCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "文字类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte literalType;
	@CommandField(description = "设置范围", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte scope;
	@CommandField(description = "字体", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte fontType;

	public FontTypeCommand(LiteralType literalType, FontSettingScope scope, FontType fontType) {
		this.literalType = literalType.getCode();
		this.scope = scope.getCode();
		this.fontType = fontType.getCode();
	}
}
