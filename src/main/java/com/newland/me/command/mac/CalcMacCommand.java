package com.newland.me.command.mac;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 以MAC工作密钥分块计算MAC
 */
@CommandEntity(commandCode = { (byte) 0xE6, (byte) 0x01 }, responseClass = CalcMacCommand.CalcMacResult.class)
public class CalcMacCommand extends AbstractCommand<CalcMacCommand.CalcMacResult> {
	@CommandField(description = "分块", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte blockType;
	@CommandField(description = "MAC算法", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte algorithm;
	@CommandField(description = "密钥管理体系", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "工作密钥索引", index = 3, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "数据块", index = 4, maxLength = 1024, serializer = BytesType.class)
	private byte[] block;

	public CalcMacCommand(MacBlockType blockType, MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey,
			byte[] block) {
		this.blockType = (byte) blockType.ordinal();
		this.algorithm = algorithm.getCode();
		this.keyManageType = keyManageType.getCode();
		this.keyIndex = workingKey.getIndex();
		this.block = block;
	}

	/**
	 * 数据块在整个数据中的位置
	 */
	public enum MacBlockType {
		ONLY_BLOCK,
		FIRST_BLOCK,
		NEXT_BLOCK,
		LAST_BLOCK
	}

	/**
	 * MAC及KSN
	 */
	@ResponseEntity
	public static class CalcMacResult extends CommandResponse {
		@CommandField(description = "MAC", index = 0, maxLength = 16, serializer = BytesType.class)
		private byte[] mac;
		@CommandField(description = "KSN", index = 1, maxLength = 16, serializer = BytesType.class)
		private byte[] ksn;

		public byte[] getMac() {
			return mac;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
