package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyTrmnlParamsCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置终端参数, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x09 }, responseClass = CommandResponse.class)
public class TrmnlParamsCommand extends LegacyTrmnlParamsCommand {

	@CommandField(description = "EMV工作模式", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	public TrmnlParamsCommand(EmvWorkingMode workingMode, TerminalConfig terminalConfig) {
		super(terminalConfig);
		this.workingMode = workingMode;
	}
}
