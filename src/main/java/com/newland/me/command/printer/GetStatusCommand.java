package com.newland.me.command.printer;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 取打印机状态
 */
@CommandEntity(commandCode = { (byte) 0xE3, (byte) 0x08 }, responseClass = GetStatusCommand.StatusResponse.class)
public class GetStatusCommand extends AbstractCommand<GetStatusCommand.StatusResponse> {

	/**
	 * 打印机状态
	 */
	@ResponseEntity
	public static class StatusResponse extends CommandResponse {
		@CommandField(description = "状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte status;

		public PrinterStatus getStatus() {
			return PrinterStatus.valueOf(status);
		}
	}
}
