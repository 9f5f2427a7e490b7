package com.newland.me.command.printer;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 打印数据: 模式0x5A文本(GBK), 0x4A脚本, 0x4D点阵(宽, 行数, 偏移各2字节BCD, 再逐行点阵)
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x01 }, responseClass = ConnectThread.PrintResponse.class)
public class ConnectThread extends AbstractCommand<ConnectThread.PrintResponse> {
	@CommandField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "打印数据", index = 1, maxLength = 4096, serializer = BytesType.class)
	private byte[] data;

	public ConnectThread(byte mode, PrintContext context, byte[] data) {
		this.mode = mode;
		this.data = data;
	}

	/**
	 * 打印结果
	 */
	@ResponseEntity
	public static class PrintResponse extends CommandResponse {
		@CommandField(description = "打印结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public PrinterResult getResult() {
			return PrinterResult.valueOf(result);
		}
	}
}
