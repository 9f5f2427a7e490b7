package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 装载主密钥, 应答密钥校验值
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x01 }, responseClass = LoadMainKeyCommand.Response.class)
public class LoadMainKeyCommand extends AbstractCommand<LoadMainKeyCommand.Response> {
	@CommandField(description = "装载方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte kekUsingType;
	@CommandField(description = "主密钥索引", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int index;
	@CommandField(description = "密钥", index = 2, maxLength = 24, serializer = BytesType.class)
	private byte[] key;
	@CommandField(description = "校验数据", index = 3, maxLength = 16, serializer = BytesType.class)
	private byte[] checkData;
	@CommandField(description = "校验方式", index = 4, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int checkMode;

	public LoadMainKeyCommand(int index, byte[] key) {
		this(KekUsingType.PLAINTEXT, index, key, null, 0);
	}

	public LoadMainKeyCommand(KekUsingType kekUsingType, int index, byte[] key, byte[] checkData, int checkMode) {
		this.kekUsingType = kekUsingType.getCode();
		this.index = index;
		this.key = key;
		this.checkData = checkData;
		this.checkMode = checkMode;
	}

	/**
	 * 主密钥校验值
	 */
	@ResponseEntity
	public static class LoadMainKeyResult extends CommandResponse {
		@CommandField(description = "校验值", index = 0, maxLength = 16, serializer = BytesType.class)
		private byte[] checkValue;

		public byte[] getCheckValue() {
			return checkValue;
		}
	}

	/**
	 * 主密钥校验值
	 */
	@ResponseEntity
	public static class Response extends LoadMainKeyResult {
	}
}
