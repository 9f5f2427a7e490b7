package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyTagQueryCommand;
import com.newland.me.emv.config.EmvModeType;
import com.newland.mtype.module.common.emv.EmvWorkingMode;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 按标签查询卡片或交易数据, 带EMV工作模式
 */
@CommandEntity(commandCode = { 0x1D, 0x05 }, responseClass = TagQueryResult.class)
public class TagQueryCommand extends LegacyTagQueryCommand {

	@CommandField(description = "EMV工作模式", index = 1, maxLength = 1, fixedLength = 1, serializer = EmvModeType.class)
	private EmvWorkingMode workingMode;

	public TagQueryCommand(EmvWorkingMode workingMode, byte[] tagList) {
		super(tagList);
		this.workingMode = workingMode;
	}
}
