package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyTransCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.me.emv.EmvParamsPackage;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 执行交易步骤, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x06 }, responseClass = TransResult.class)
public class TransCommand extends LegacyTransCommand {

	@CommandField(description = "EMV工作模式", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	public TransCommand(EmvWorkingMode workingMode, EmvParamsPackage transParams) {
		super(transParams);
		this.workingMode = workingMode;
	}
}
