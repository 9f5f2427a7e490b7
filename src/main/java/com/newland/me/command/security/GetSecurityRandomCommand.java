package com.newland.me.command.security;

import com.newland.me.module.field.BytesType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 取安全随机数
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x01 }, responseClass = GetSecurityRandomCommand.Result.class)
public class GetSecurityRandomCommand extends AbstractCommand<GetSecurityRandomCommand.Result> {

	/**
	 * 随机数
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "随机数", index = 0, maxLength = 64, serializer = BytesType.class)
		private byte[] random;

		public byte[] getRandom() {
			return random;
		}
	}
}
