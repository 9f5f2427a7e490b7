package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyLastTradeInfoCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.EmvDataType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 读上一笔交易的数据, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x03 }, responseClass = LastTradeInfoResult.class)
public class LastTradeInfoCommand extends LegacyLastTradeInfoCommand {

	@CommandField(description = "EMV工作模式", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	public LastTradeInfoCommand(EmvDataType emvDataType, EmvWorkingMode workingMode) {
		super(emvDataType);
		this.workingMode = workingMode;
	}
}
