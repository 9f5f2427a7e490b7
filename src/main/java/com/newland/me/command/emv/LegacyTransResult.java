package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 交易步骤的结果: 交易信息(TLV)
 */
@ResponseEntity
public class LegacyTransResult extends CommandResponse {

	@CommandField(description = "交易信息", index = 0, maxLength = 4096, serializer = BytesType.class)
	private byte[] data;

	/**
	 * @param partialResult 已有的交易信息, 为null时新建
	 */
	public EmvTransInfo getTransInfo(EmvTransInfo partialResult) {
		return LegacyAidCommand.PACKAGER.unpack(data, partialResult == null ? new EmvTransInfo() : partialResult);
	}

	byte[] getData() {
		return data;
	}
}
