package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult.ResultCode;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 双向认证
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x04 }, responseClass = BidirectionalAuthCommand.Result.class)
public class BidirectionalAuthCommand extends AbstractCommand<BidirectionalAuthCommand.Result> {
	@CommandField(description = "认证类型", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte authenticationType;
	@CommandField(description = "认证数据模式", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte authDataMode;
	@CommandField(description = "输出数据长度", index = 2, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int outDataLen;
	@CommandField(description = "随机数长度", index = 3, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int randomLen;
	@CommandField(description = "签名公钥名", index = 4, maxLength = 64, serializer = BytesType.class)
	private byte[] signPopKeyName;
	@CommandField(description = "签名数据", index = 5, maxLength = 512, serializer = BytesType.class)
	private byte[] signPopZCCEBC;
	@CommandField(description = "加密公钥名", index = 6, maxLength = 64, serializer = BytesType.class)
	private byte[] signPopEncKeyName;

	public BidirectionalAuthCommand(AuthenticationType authenticationType, AuthDataMode authDataMode, int outDataLen,
			int randomLen, byte[] signPopKeyName, byte[] signPopZCCEBC, byte[] signPopEncKeyName) {
		this.authenticationType = authenticationType.getCode();
		this.authDataMode = authDataMode.getCode();
		this.outDataLen = outDataLen;
		this.randomLen = randomLen;
		this.signPopKeyName = signPopKeyName;
		this.signPopZCCEBC = signPopZCCEBC;
		this.signPopEncKeyName = signPopEncKeyName;
	}

	/**
	 * 认证结果
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;
		@CommandField(description = "数据", index = 1, maxLength = 1024, serializer = BytesType.class)
		private byte[] data;

		public ResultCode getResultCode() {
			return ResultCode.valueOf(resultCode);
		}

		public byte[] getData() {
			return data;
		}
	}
}
