package com.newland.me.command.pin;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 外接密码键盘透传
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x07 }, responseClass = ExtKeyboardTransmissionCommand.Response.class)
public class ExtKeyboardTransmissionCommand extends AbstractCommand<ExtKeyboardTransmissionCommand.Response> {
	@CommandField(description = "指令描述", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int cmdDesp;
	@CommandField(description = "超时(毫秒)", index = 1, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int timeoutMillis;
	@CommandField(description = "透传数据", index = 2, maxLength = 2048, serializer = BytesType.class)
	private byte[] commData;

	public ExtKeyboardTransmissionCommand(int cmdDesp, int timeoutMillis, byte[] commData) {
		this.cmdDesp = cmdDesp;
		this.timeoutMillis = timeoutMillis;
		this.commData = commData;
	}

	/**
	 * 透传结果
	 */
	@ResponseEntity
	public static class Response extends CommandResponse {
		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
		private int resultCode;
		@CommandField(description = "结果数据", index = 1, maxLength = 2048, serializer = BytesType.class)
		private byte[] resultData;

		public int getResultCode() {
			return resultCode;
		}

		public byte[] getResultData() {
			return resultData;
		}
	}
}
