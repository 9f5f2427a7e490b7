package com.newland.me.command.iccard;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * IC卡上电, 应答ATR
 */
@CommandEntity(commandCode = { (byte) 0xE8, (byte) 0x01 }, responseClass = PowerOnCommand.Response.class)
public class PowerOnCommand extends AbstractCommand<PowerOnCommand.Response> {
	@CommandField(description = "卡座", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte slot;
	@CommandField(description = "卡类型", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte cardType;

	public PowerOnCommand(ICCardSlot slot, ICCardType cardType) {
		this.slot = slot.getCode();
		this.cardType = cardType.getCode();
	}

	/**
	 * ATR
	 */
	@ResponseEntity
	public static class Response extends CommandResponse {
		@CommandField(description = "ATR", index = 0, maxLength = 64, serializer = BytesType.class)
		private byte[] atr;

		public byte[] getAtr() {
			return atr;
		}
	}
}
