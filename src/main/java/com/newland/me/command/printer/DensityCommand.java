package com.newland.me.command.printer;

import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 设置打印浓度
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x03 }, responseClass = CommandResponse.class)
public class DensityCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "浓度", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int density;

	public DensityCommand(int density) {
		this.density = density;
	}
}
