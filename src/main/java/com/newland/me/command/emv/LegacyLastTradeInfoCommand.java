package com.newland.me.command.emv;

import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 读上一笔交易的数据
 */
@CommandEntity(commandCode = { 0x1C, 0x03 }, responseClass = LegacyLastTradeInfoResult.class)
public class LegacyLastTradeInfoCommand extends AbstractCommand<LegacyLastTradeInfoResult> {

	@CommandField(description = "数据类型", index = 0, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
	private EmvDataType emvDataType;

	public LegacyLastTradeInfoCommand(EmvDataType emvDataType) {
		this.emvDataType = emvDataType;
	}
}
