package com.newland.me.command.emv;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.module.common.emv.EmvPackager;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * AID参数的增, 删, 清, 查
 */
@CommandEntity(commandCode = { 0x1C, 0x01 }, responseClass = LegacyAidQueryResult.class)
public class LegacyAidCommand extends AbstractCommand<LegacyAidQueryResult> {

	public static final byte ADD = 1;
	public static final byte ADD_WITH_DATA_SOURCE = 2;
	public static final byte CLEAR_ALL = 3;
	public static final byte DELETE = 4;
	public static final byte FETCH_ALL = 5;
	public static final byte FETCH = 6;

	static final EmvPackager PACKAGER = ISOUtils.newEmvPackager();

	@CommandField(description = "操作", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte operation;
	@CommandField(description = "AID参数(TLV)或AID", index = 1, maxLength = 1024, serializer = BytesType.class)
	private byte[] data;

	protected LegacyAidCommand(byte operation, byte[] data) {
		this.operation = operation;
		this.data = data;
	}

	public static LegacyAidCommand add(AIDConfig aidConfig) {
		return new LegacyAidCommand(ADD, PACKAGER.pack(aidConfig));
	}

	public static LegacyAidCommand addWithDataSource(byte[] aid) {
		return new LegacyAidCommand(ADD_WITH_DATA_SOURCE, aid);
	}

	public static LegacyAidCommand clearAll() {
		return new LegacyAidCommand(CLEAR_ALL, null);
	}

	public static LegacyAidCommand delete(byte[] aid) {
		return new LegacyAidCommand(DELETE, aid);
	}

	public static LegacyAidCommand fetchAll() {
		return new LegacyAidCommand(FETCH_ALL, null);
	}

	public static LegacyAidCommand fetch(byte[] aid) {
		return new LegacyAidCommand(FETCH, aid);
	}
}
