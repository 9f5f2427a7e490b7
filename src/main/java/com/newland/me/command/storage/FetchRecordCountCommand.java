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
 * 取记录数
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x04 }, responseClass = FetchRecordCountCommand.Result.class)
public class FetchRecordCountCommand extends AbstractCommand<FetchRecordCountCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "记录表名", index = 0, maxLength = 32, serializer = BytesType.class)
	private byte[] tagName;

	public FetchRecordCountCommand(String tagName) {
		this.tagName = tagName.getBytes(GBK);
	}

	/**
	 * 记录数
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "记录数", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
		private int count;

		public int getCount() {
			return count;
		}
	}
}
