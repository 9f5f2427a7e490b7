package com.newland.me.command.printer.print;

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
 * 打印(旧固件, 无包标识): 模式74脚本, 77点阵
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x0A }, responseClass = PrintDataSimpleCommand.PrintDataSimpleResult.class)
public class PrintDataSimpleCommand extends AbstractCommand<PrintDataSimpleCommand.PrintDataSimpleResult> {
	@CommandField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "打印数据", index = 1, maxLength = 4096, serializer = BytesType.class)
	private byte[] data;

	public PrintDataSimpleCommand(byte mode, PrintContext context, byte[] data) {
		this.mode = mode;
		this.data = data;
	}

	/**
	 * 打印结果
	 */
	@ResponseEntity
	public static class PrintDataSimpleResult extends CommandResponse {
		@CommandField(description = "打印结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public PrinterResult getPrinterResult() {
			return PrinterResult.valueOf(result);
		}
	}
}
