package com.newland.me.command.storage;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.storage.WriteFileResult.WriteFileResultCode;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 写文件
 */
@CommandEntity(commandCode = { (byte) 0xE1, (byte) 0x06 }, responseClass = WriteFileCommand.Result.class)
public class WriteFileCommand extends AbstractCommand<WriteFileCommand.Result> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "文件路径", index = 0, maxLength = 128, serializer = BytesType.class)
	private byte[] filePath;
	@CommandField(description = "写入位置", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int fileSeek;
	@CommandField(description = "数据", index = 2, maxLength = 4096, serializer = BytesType.class)
	private byte[] fileData;

	public WriteFileCommand(String filePath, int fileSeek, byte[] fileData) {
		this.filePath = filePath.getBytes(GBK);
		this.fileSeek = fileSeek;
		this.fileData = fileData;
	}

	/**
	 * 写文件结果
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;

		public WriteFileResultCode getResultCode() {
			return WriteFileResultCode.valueOf(resultCode);
		}
	}
}
