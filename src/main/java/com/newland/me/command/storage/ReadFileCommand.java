package com.newland.me.command.storage;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.storage.ReadFileResult.ReadFileResultCode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 读文件
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x07 }, responseClass = ReadFileCommand.Result.class)
public class ReadFileCommand extends AbstractCommand<ReadFileCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "文件路径", index = 0, maxLength = 128, serializer = BytesType.class)
	private byte[] filePath;
	@CommandField(description = "读取位置", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int position;
	@CommandField(description = "读取长度", index = 2, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int len;

	public ReadFileCommand(String filePath, int position, int len) {
		this.filePath = filePath.getBytes(GBK);
		this.position = position;
		this.len = len;
	}

	/**
	 * 读文件结果
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;
		@CommandField(description = "长度", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
		private int length;
		@CommandField(description = "数据", index = 2, maxLength = 4096, serializer = BytesType.class)
		private byte[] data;

		public ReadFileResultCode getResultCode() {
			return ReadFileResultCode.valueOf(resultCode);
		}

		public int getLength() {
			return length;
		}

		public byte[] getData() {
			return data;
		}
	}
}
