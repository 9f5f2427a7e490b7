package com.newland.me.command.lcd;

import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读字体大小
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x09 }, responseClass = GetFontSizeCommand.FontSizeResult.class)
public class GetFontSizeCommand extends AbstractCommand<GetFontSizeCommand.FontSizeResult> {

	/**
	 * 字体大小
	 */
	@ResponseEntity
	public static class FontSizeResult extends CommandResponse {
		@CommandField(description = "字体大小", index = 0, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
		private FontSize fontSize;

		public FontSize getFontSize() {
			return fontSize;
		}
	}
}
