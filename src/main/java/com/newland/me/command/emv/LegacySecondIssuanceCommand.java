package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 联机应答处理
 */
@CommandEntity(commandCode = { 0x1C, 0x04 }, responseClass = LegacySecondIssuanceResult.class)
public class LegacySecondIssuanceCommand extends AbstractCommand<LegacySecondIssuanceResult> {

	@CommandField(description = "联机应答(TLV)", index = 0, maxLength = 1024, serializer = BytesType.class)
	private byte[] data;

	public LegacySecondIssuanceCommand(SecondIssuanceRequest request) {
		this.data = LegacyAidCommand.PACKAGER.pack(request);
	}
}
