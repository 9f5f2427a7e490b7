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
 * 分包打印: 模式74脚本, 77点阵; 包标识1有后续, 2最后一包
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x09 }, responseClass = PrintDataCommand.PrintDataResult.class)
public class PrintDataCommand extends AbstractCommand<PrintDataCommand.PrintDataResult> {
	@CommandField(description = "模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte mode;
	@CommandField(description = "打印数据", index = 1, maxLength = 4096, serializer = BytesType.class)
	private byte[] data;
	@CommandField(description = "包标识", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte packetFlag;

	public PrintDataCommand(byte mode, PrintContext context, byte[] data) {
		this(mode, context, data, (byte) 2);
	}

	public PrintDataCommand(byte mode, PrintContext context, byte[] data, byte packetFlag) {
		this.mode = mode;
		this.data = data;
		this.packetFlag = packetFlag;
	}

	/**
	 * 打印结果
	 */
	@ResponseEntity
	public static class PrintDataResult extends CommandResponse {
		@CommandField(description = "打印结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public PrinterResult getPrinterResult() {
			return PrinterResult.valueOf(result);
		}
	}
}
