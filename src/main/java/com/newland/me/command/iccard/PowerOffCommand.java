package com.newland.me.command.iccard;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * IC卡下电
 */
@CommandEntity(commandCode = { (byte) 0xE8, (byte) 0x02 }, responseClass = CommandResponse.class)
public class PowerOffCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "卡座", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte slot;
	@CommandField(description = "卡类型", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte cardType;

	public PowerOffCommand(ICCardSlot slot, ICCardType cardType) {
		this.slot = slot.getCode();
		this.cardType = cardType.getCode();
	}
}
