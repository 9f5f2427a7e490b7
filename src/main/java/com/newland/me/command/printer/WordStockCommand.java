package com.newland.me.command.printer;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置字库
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x07 }, responseClass = CommandResponse.class)
public class WordStockCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "字库", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte wordStock;

	public WordStockCommand(WordStockType wordStock) {
		this.wordStock = wordStock.getCode();
	}
}
