package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置终端参数
 */
@CommandEntity(commandCode = { 0x1C, 0x09 }, responseClass = CommandResponse.class)
public class LegacyTrmnlParamsCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "终端参数(TLV)", index = 0, maxLength = 1024, serializer = BytesType.class)
	private byte[] data;

	public LegacyTrmnlParamsCommand(TerminalConfig terminalConfig) {
		this.data = LegacyAidCommand.PACKAGER.pack(terminalConfig);
	}
}
