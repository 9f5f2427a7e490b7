package com.newland.me.command.pin.request;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.KeyWorkingMode;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 装载工作密钥(以主密钥加密), 应答密钥校验值
 */
@CommandEntity(commandCode = { (byte) 0xE5, (byte) 0x02 }, responseClass = LoadWorkingKeyCommand.LoadWorkingKeyResponse.class)
public class LoadWorkingKeyCommand extends AbstractCommand<LoadWorkingKeyCommand.LoadWorkingKeyResponse> {
	@CommandField(description = "装载方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyWorkingMode;
	@CommandField(description = "工作密钥类型", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte type;
	@CommandField(description = "工作密钥索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int index;
	@CommandField(description = "主密钥索引", index = 3, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int mainKeyIndex;
	@CommandField(description = "工作密钥密文", index = 4, maxLength = 24, serializer = BytesType.class)
	private byte[] key;
	@CommandField(description = "校验数据", index = 5, maxLength = 16, serializer = BytesType.class)
	private byte[] checkData;

	public LoadWorkingKeyCommand(KeyWorkingMode keyWorkingMode, WorkingKeyType type, int index, int mainKeyIndex,
			byte[] key, byte[] checkData) {
		this.keyWorkingMode = keyWorkingMode.getCode();
		this.type = type.getCode();
		this.index = index;
		this.mainKeyIndex = mainKeyIndex;
		this.key = key;
		this.checkData = checkData;
	}

	/**
	 * 工作密钥校验值
	 */
	@ResponseEntity
	public static class LoadWorkingKeyResponse extends CommandResponse {
		@CommandField(description = "校验值", index = 0, maxLength = 16, serializer = BytesType.class)
		private byte[] checkValue;

		public byte[] getCheckValue() {
			return checkValue;
		}
	}
}
