package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * AID查询结果: 各AID参数
 */
@ResponseEntity
public class LegacyAidQueryResult extends CommandResponse {

	@CommandField(description = "AID参数", index = 0, maxLength = 4096, serializer = BytesType.class)
	private byte[] data;

	public AIDConfig getAidConfig() {
		List list = getAidList();
		return list.isEmpty() ? null : (AIDConfig) list.get(0);
	}

	public List getAidList() {
		List list = new ArrayList();
		for (byte[] tlv : EmvEntries.split(data)) {
			list.add(LegacyAidCommand.PACKAGER.unpack(tlv, new AIDConfig()));
		}
		return list;
	}
}
