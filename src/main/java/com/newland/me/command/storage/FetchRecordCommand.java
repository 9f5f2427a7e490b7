package com.newland.me.command.storage;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 按主键范围取第offset条记录
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x03 }, responseClass = FetchRecordCommand.Result.class)
public class FetchRecordCommand extends AbstractCommand<FetchRecordCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "记录表名", index = 0, maxLength = 32, serializer = BytesType.class)
	private byte[] tagName;
	@CommandField(description = "序号", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int offset;
	@CommandField(description = "主键起", index = 2, maxLength = 64, serializer = BytesType.class)
	private byte[] keyStart;
	@CommandField(description = "主键止", index = 3, maxLength = 64, serializer = BytesType.class)
	private byte[] keyEnd;

	public FetchRecordCommand(String tagName, int offset, String keyStart, String keyEnd) {
		this.tagName = tagName.getBytes(GBK);
		this.offset = offset;
		this.keyStart = keyStart == null ? null : keyStart.getBytes(GBK);
		this.keyEnd = keyEnd == null ? null : keyEnd.getBytes(GBK);
	}

	/**
	 * 取到的记录
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "记录", index = 0, maxLength = 1024, serializer = BytesType.class)
		private byte[] record;

		public byte[] getRecord() {
			return record;
		}
	}
}
