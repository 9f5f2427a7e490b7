package com.newland.me.command.pin.request;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 删除密钥: 方式1索引密钥, 2密钥库, 3主密钥, 4工作密钥
 */
@CommandEntity(commandCode = { (byte) 0xE5, (byte) 0x03 }, responseClass = CommandResponse.class)
public class DeleteKeyCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "删除方式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "工作密钥类型", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte type;
	@CommandField(description = "密钥索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int index;

	public DeleteKeyCommand(byte mode, byte type, int index) {
		this.mode = mode;
		this.type = type;
		this.index = index;
	}
}
