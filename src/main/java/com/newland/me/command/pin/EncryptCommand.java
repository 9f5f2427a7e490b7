package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 以数据工作密钥加解密
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x04 }, responseClass = EncryptCommand.CryptResult.class)
public class EncryptCommand extends AbstractCommand<EncryptCommand.CryptResult> {
	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "加解密方式", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "数据", index = 2, maxLength = 2048, serializer = BytesType.class)
	private byte[] data;
	@CommandField(description = "初始向量", index = 3, maxLength = 16, serializer = BytesType.class)
	private byte[] iv;
	@CommandField(description = "头部数据长度", index = 4, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int headData;

	public EncryptCommand(WorkingKey workingKey, byte mode, byte[] data, byte[] iv) {
		this.keyIndex = workingKey.getIndex();
		this.mode = mode;
		this.data = data;
		this.iv = iv;
	}

	public EncryptCommand(WorkingKey workingKey, EncryptType type, byte[] data, byte[] iv) {
		this(workingKey, type.getCode(), data, iv);
	}

	public EncryptCommand(WorkingKey workingKey, EncryptType type, byte[] data, byte[] iv, int headData) {
		this(workingKey, type.getCode(), data, iv);
		this.headData = headData;
	}

	/**
	 * 加解密结果
	 */
	@ResponseEntity
	public static class CryptResult extends CommandResponse {
		@CommandField(description = "结果数据", index = 0, maxLength = 2048, serializer = BytesType.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}

		public byte[] getOutputData() {
			return data;
		}
	}
}
