package com.newland.me.command.storage;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.nio.charset.Charset;

/**
 * 初始化记录表
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x01 }, responseClass = CommandResponse.class)
public class InitializeRecordCommand extends AbstractCommand<CommandResponse> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "记录表名", index = 0, maxLength = 32, serializer = BytesType.class)
	private byte[] tagName;
	@CommandField(description = "记录容量", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int recordCapacity;
	@CommandField(description = "记录长度", index = 2, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int unitLen;
	@CommandField(description = "主键偏移", index = 3, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int primaryKeyOffset;
	@CommandField(description = "主键长度", index = 4, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int primaryKeyLen;
	@CommandField(description = "版本", index = 5, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int version;

	public InitializeRecordCommand(String tagName, int recordCapacity, int unitLen, int primaryKeyOffset,
			int primaryKeyLen, int version) {
		this.tagName = tagName.getBytes(GBK);
		this.recordCapacity = recordCapacity;
		this.unitLen = unitLen;
		this.primaryKeyOffset = primaryKeyOffset;
		this.primaryKeyLen = primaryKeyLen;
		this.version = version;
	}
}
