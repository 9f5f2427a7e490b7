package com.newland.me.command.storage;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 增加一条记录
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x02 }, responseClass = AddRecordCommand.Result.class)
public class AddRecordCommand extends AbstractCommand<AddRecordCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "记录表名", index = 0, maxLength = 32, serializer = BytesType.class)
	private byte[] tagName;
	@CommandField(description = "记录", index = 1, maxLength = 1024, serializer = BytesType.class)
	private byte[] record;

	public AddRecordCommand(String tagName, byte[] record) {
		this.tagName = tagName.getBytes(GBK);
		this.record = record;
	}

	/**
	 * 记录操作结果
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public StorageResult getResult() {
			return StorageResult.valueOf(result);
		}
	}
}
