package com.newland.me.command.emv;

import com.newland.me.emv.EmvParamsPackage;
import com.newland.me.module.field.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 执行交易步骤
 */
@CommandEntity(commandCode = { 0x1C, 0x06 }, responseClass = LegacyTransResult.class)
public class LegacyTransCommand extends AbstractCommand<LegacyTransResult> {

	@CommandField(description = "交易参数(TLV)", index = 0, maxLength = 1024, serializer = BytesType.class)
	private byte[] data;

	public LegacyTransCommand(EmvParamsPackage transParams) {
		this.data = LegacyAidCommand.PACKAGER.pack(transParams);
	}
}
