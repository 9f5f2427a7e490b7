package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 以PIN工作密钥加密PIN块
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x06 }, responseClass = EncryptPinCommand.EncryptPinResult.class)
public class EncryptPinCommand extends AbstractCommand<EncryptPinCommand.EncryptPinResult> {
	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "密钥管理体系", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "账号输入方式", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte accountInputType;
	@CommandField(description = "账号", index = 3, maxLength = 19, serializer = BytesType.class)
	private byte[] accountPan;
	@CommandField(description = "PIN块", index = 4, maxLength = 8, serializer = BytesType.class)
	private byte[] pinBlock;

	public EncryptPinCommand(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String accountPan, byte[] pinBlock) {
		this.keyIndex = workingKey.getIndex();
		this.keyManageType = keyManageType.getCode();
		this.accountInputType = accountInputType.getCode();
		this.accountPan = accountPan == null ? null : accountPan.getBytes();
		this.pinBlock = pinBlock;
	}

	/**
	 * 加密结果
	 */
	@ResponseEntity
	public static class EncryptPinResult extends CommandResponse {
		@CommandField(description = "状态", index = 0, maxLength = 1, fixedLength = 1, serializer = BytesType.class)
		private byte[] status;
		@CommandField(description = "PIN块密文", index = 1, maxLength = 8, serializer = BytesType.class)
		private byte[] pinBlock;
		@CommandField(description = "KSN", index = 2, maxLength = 16, serializer = BytesType.class)
		private byte[] ksn;

		public byte[] getStatus() {
			return status;
		}

		public byte[] getPinBlock() {
			return pinBlock;
		}

		public byte[] getKsn() {
			return ksn;
		}
	}
}
