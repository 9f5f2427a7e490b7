package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 装载公钥
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x09 }, responseClass = LoadPublicKeyCommand.LoadPublicKeyResult.class)
public class LoadPublicKeyCommand extends AbstractCommand<LoadPublicKeyCommand.LoadPublicKeyResult> {
	@CommandField(description = "装载方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte loadType;
	@CommandField(description = "公钥版本", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int versionId;
	@CommandField(description = "公钥标识", index = 2, maxLength = 32, serializer = BytesType.class)
	private byte[] pkaId;
	@CommandField(description = "有效期", index = 3, maxLength = 8, serializer = BytesType.class)
	private byte[] expireDate;
	@CommandField(description = "指数", index = 4, maxLength = 8, serializer = BytesType.class)
	private byte[] exponent;
	@CommandField(description = "校验方式", index = 5, maxLength = 32, serializer = BytesType.class)
	private byte[] checkMode;
	@CommandField(description = "模", index = 6, maxLength = 512, serializer = BytesType.class)
	private byte[] modulus;

	public LoadPublicKeyCommand(LoadPKType loadType, int versionId, String pkaId, byte[] expireDate, byte[] exponent,
			byte[] checkMode, byte[] modulus) {
		this.loadType = loadType.getCode();
		this.versionId = versionId;
		this.pkaId = pkaId == null ? null : pkaId.getBytes();
		this.expireDate = expireDate;
		this.exponent = exponent;
		this.checkMode = checkMode;
		this.modulus = modulus;
	}

	/**
	 * 装载结果
	 */
	@ResponseEntity
	public static class LoadPublicKeyResult extends CommandResponse {
		@CommandField(description = "结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public LoadPKResultCode getResultCode() {
			return LoadPKResultCode.valueOf(result);
		}
	}
}
