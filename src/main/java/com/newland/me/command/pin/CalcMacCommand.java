package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 以MAC工作密钥计算MAC
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x03 }, responseClass = CalcMacCommand.CalcMacResult.class)
public class CalcMacCommand extends AbstractCommand<CalcMacCommand.CalcMacResult> {
	@CommandField(description = "MAC算法", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte algorithm;
	@CommandField(description = "密钥管理体系", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "工作密钥索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "数据", index = 3, maxLength = 2048, serializer = BytesType.class)
	private byte[] data;
	@CommandField(description = "已有数据长度", index = 4, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int havingLength;

	public CalcMacCommand(MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data) {
		this.algorithm = algorithm.getCode();
		this.keyManageType = keyManageType.getCode();
		this.keyIndex = workingKey.getIndex();
		this.data = data;
	}

	public CalcMacCommand(MacAlgorithm algorithm, WorkingKey workingKey, byte[] data, int havingLength) {
		this(algorithm, KeyManageType.MKSK, workingKey, data);
		this.havingLength = havingLength;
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

		public MacResult getMacResult() {
			return new MacResult(mac, ksn);
		}

		public byte[] getMac() {
			return mac;
		}
	}
}
