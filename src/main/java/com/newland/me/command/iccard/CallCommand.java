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
 * 向IC卡发送APDU, 应答响应APDU
 */
@CommandEntity(commandCode = { (byte) 0xE8, (byte) 0x03 }, responseClass = CallCommand.Response.class)
public class CallCommand extends AbstractCommand<CallCommand.Response> {
	@CommandField(description = "卡座", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte slot;
	@CommandField(description = "卡类型", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte cardType;
	@CommandField(description = "APDU", index = 2, maxLength = 300, serializer = BytesType.class)
	private byte[] apdu;

	public CallCommand(ICCardSlot slot, ICCardType cardType, byte[] apdu) {
		this.slot = slot.getCode();
		this.cardType = cardType.getCode();
		this.apdu = apdu;
	}

	/**
	 * 响应APDU
	 */
	@ResponseEntity
	public static class Response extends CommandResponse {
		@CommandField(description = "响应APDU", index = 0, maxLength = 300, serializer = BytesType.class)
		private byte[] rapdu;

		public byte[] getRapdu() {
			return rapdu;
		}
	}
}
