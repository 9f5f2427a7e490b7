package com.newland.me.command.emv;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * CA公钥查询结果: 各CA公钥
 */
@ResponseEntity
public class LegacyCaKeyQueryResult extends CommandResponse {

	@CommandField(description = "CA公钥", index = 0, maxLength = 8192, serializer = BytesType.class)
	private byte[] data;

	public CAPublicKey getCaPublicKey() {
		List list = getCaPublicKeyList();
		return list.isEmpty() ? null : (CAPublicKey) list.get(0);
	}

	public List getCaPublicKeyList() {
		List list = new ArrayList();
		for (byte[] tlv : EmvEntries.split(data)) {
			list.add(LegacyAidCommand.PACKAGER.unpack(tlv, new CAPublicKey()));
		}
		return list;
	}
}
