package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacySecondIssuanceCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 联机应答处理, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x04 }, responseClass = SecondIssuanceResult.class)
public class SecondIssuanceCommand extends LegacySecondIssuanceCommand {

	@CommandField(description = "EMV工作模式", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	public SecondIssuanceCommand(EmvWorkingMode workingMode, SecondIssuanceRequest request) {
		super(request);
		this.workingMode = workingMode;
	}
}
