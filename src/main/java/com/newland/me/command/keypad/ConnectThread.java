package com.newland.me.command.keypad;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 读一个按键
 */
@CommandEntity(commandCode = { (byte) 0xA3, 0x02 }, responseClass = ConnectThread.Result.class)
public class ConnectThread extends AbstractCommand<ConnectThread.Result> {

	@CommandField(description = "超时时间(毫秒)", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int timeout;

	public ConnectThread(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 按下的键
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "按键值", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;

		public byte getResultCode() {
			return resultCode;
		}
	}
}
