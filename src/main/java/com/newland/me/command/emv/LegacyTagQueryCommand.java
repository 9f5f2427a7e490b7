package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 按标签查询卡片或交易数据
 */
@CommandEntity(commandCode = { 0x1C, 0x05 }, responseClass = LegacyTagQueryResult.class)
public class LegacyTagQueryCommand extends AbstractCommand<LegacyTagQueryResult> {

	@CommandField(description = "标签列表", index = 0, maxLength = 512, serializer = BytesType.class)
	private byte[] tagList;

	public LegacyTagQueryCommand(byte[] tagList) {
		this.tagList = tagList;
	}
}
