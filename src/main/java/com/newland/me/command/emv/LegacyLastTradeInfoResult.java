package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 上一笔交易的数据
 */
@ResponseEntity
public class LegacyLastTradeInfoResult extends CommandResponse {

	@CommandField(description = "交易数据", index = 0, maxLength = 2048, serializer = BytesType.class)
	private byte[] data;

	public byte[] getData() {
		return data;
	}
}
