package com.newland.me.command.storage;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 按主键范围更新第offset条记录
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x05 }, responseClass = UpdateRecordCommand.Result.class)
public class UpdateRecordCommand extends AbstractCommand<UpdateRecordCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "记录表名", index = 0, maxLength = 32, serializer = BytesType.class)
	private byte[] tagName;
	@CommandField(description = "序号", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int offset;
	@CommandField(description = "主键起", index = 2, maxLength = 64, serializer = BytesType.class)
	private byte[] keyStart;
	@CommandField(description = "主键止", index = 3, maxLength = 64, serializer = BytesType.class)
	private byte[] keyEnd;
	@CommandField(description = "记录", index = 4, maxLength = 1024, serializer = BytesType.class)
	private byte[] record;

	public UpdateRecordCommand(String tagName, int offset, String keyStart, String keyEnd, byte[] record) {
		this.tagName = tagName.getBytes(GBK);
		this.offset = offset;
		this.keyStart = keyStart == null ? null : keyStart.getBytes(GBK);
		this.keyEnd = keyEnd == null ? null : keyEnd.getBytes(GBK);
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
