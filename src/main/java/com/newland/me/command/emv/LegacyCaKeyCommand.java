package com.newland.me.command.emv;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.util.Arrays;

/**
 * CA公钥的增, 删, 清, 查; 按RID及索引
 */
@CommandEntity(commandCode = { 0x1C, 0x02 }, responseClass = LegacyCaKeyQueryResult.class)
public class LegacyCaKeyCommand extends AbstractCommand<LegacyCaKeyQueryResult> {

	private static final int RID_LENGTH = 5;

	@CommandField(description = "操作", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte operation;
	@CommandField(description = "RID", index = 1, maxLength = 5, serializer = BytesType.class)
	private byte[] rid;
	@CommandField(description = "索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int index;
	@CommandField(description = "CA公钥(TLV)", index = 3, maxLength = 1024, serializer = BytesType.class)
	private byte[] data;

	protected LegacyCaKeyCommand(byte operation, byte[] rid, int index, byte[] data) {
		this.operation = operation;
		this.rid = rid;
		this.index = index;
		this.data = data;
	}

	public static LegacyCaKeyCommand add(byte[] rid, CAPublicKey caPublicKey) {
		return new LegacyCaKeyCommand(LegacyAidCommand.ADD, rid, 0, LegacyAidCommand.PACKAGER.pack(caPublicKey));
	}

	public static LegacyCaKeyCommand addWithDataSource(byte[] ridwithIndex) {
		return new LegacyCaKeyCommand(LegacyAidCommand.ADD_WITH_DATA_SOURCE, rid(ridwithIndex),
				ridwithIndex[RID_LENGTH] & 0xff, null);
	}

	/**
	 * @param rid 为null时清除全部
	 */
	public static LegacyCaKeyCommand clear(byte[] rid) {
		return new LegacyCaKeyCommand(LegacyAidCommand.CLEAR_ALL, rid, 0, null);
	}

	public static LegacyCaKeyCommand delete(byte[] rid, int index) {
		return new LegacyCaKeyCommand(LegacyAidCommand.DELETE, rid, index, null);
	}

	public static LegacyCaKeyCommand fetchAll() {
		return new LegacyCaKeyCommand(LegacyAidCommand.FETCH_ALL, null, 0, null);
	}

	public static LegacyCaKeyCommand fetch(byte[] rid, int index) {
		return new LegacyCaKeyCommand(LegacyAidCommand.FETCH, rid, index, null);
	}

	static byte[] rid(byte[] ridwithIndex) {
		return Arrays.copyOf(ridwithIndex, RID_LENGTH);
	}
}
