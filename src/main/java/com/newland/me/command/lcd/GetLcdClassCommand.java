package com.newland.me.command.lcd;

import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读LCD类型
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x0A }, responseClass = GetLcdClassCommand.LcdClassResult.class)
public class GetLcdClassCommand extends AbstractCommand<GetLcdClassCommand.LcdClassResult> {

	/**
	 * LCD类型
	 */
	@ResponseEntity
	public static class LcdClassResult extends CommandResponse {
		@CommandField(description = "LCD类型", index = 0, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
		private LCDClass lcdClass;

		public LCDClass getLcdClass() {
			return lcdClass;
		}
	}
}
