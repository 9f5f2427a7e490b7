package com.newland.me.command.printer.print;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 打印PNG文件
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x0B }, responseClass = PrintBitmapFileCommand.PrintBitmapFileResult.class)
public class PrintBitmapFileCommand extends AbstractCommand<PrintBitmapFileCommand.PrintBitmapFileResult> {
	@CommandField(description = "文件路径(GBK)", index = 0, maxLength = 256, serializer = BytesType.class)
	private byte[] path;
	@CommandField(description = "打印宽度", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int printerWidth;
	@CommandField(description = "自动阈值:1是,0否", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte autoThreshold;

	public PrintBitmapFileCommand(byte[] path, int printerWidth, boolean autoThreshold) {
		this.path = path;
		this.printerWidth = printerWidth;
		this.autoThreshold = (byte) (autoThreshold ? 1 : 0);
	}

	/**
	 * 打印结果
	 */
	@ResponseEntity
	public static class PrintBitmapFileResult extends CommandResponse {
		@CommandField(description = "打印结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte result;

		public PrinterResult getPrinterResult() {
			return PrinterResult.valueOf(result);
		}
	}
}
