package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 生成非对称认证数据
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x05 }, responseClass = GenerateAsymmetricDataCommand.Result.class)
public class GenerateAsymmetricDataCommand extends AbstractCommand<GenerateAsymmetricDataCommand.Result> {
	@CommandField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "认证密钥索引", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "输出数据长度", index = 2, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int outDataLen;
	@CommandField(description = "随机数长度", index = 3, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int randomLen;

	public GenerateAsymmetricDataCommand(byte mode, int keyIndex, int outDataLen, int randomLen) {
		this.mode = mode;
		this.keyIndex = keyIndex;
		this.outDataLen = outDataLen;
		this.randomLen = randomLen;
	}

	/**
	 * 认证数据
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;
		@CommandField(description = "输出数据", index = 1, maxLength = 1024, serializer = BytesType.class)
		private byte[] outData;
		@CommandField(description = "随机数", index = 2, maxLength = 64, serializer = BytesType.class)
		private byte[] randomData;

		public ResultCode getResultCode() {
			return ResultCode.valueOf(resultCode);
		}

		public byte[] getOutData() {
			return outData;
		}

		public byte[] getRandomData() {
			return randomData;
		}
	}
}
