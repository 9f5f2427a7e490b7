package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

/**
 * 按键音开关
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x08 }, responseClass = CommandResponse.class)
public class KeySoundCommand extends AbstractCommand<CommandResponse> {
	@CommandField(description = "开关:1开,0关", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte on;

	private KeySoundCommand(byte on) {
		this.on = on;
	}

	public static KeySoundCommand turnOn() {
		return new KeySoundCommand((byte) 1);
	}

	public static KeySoundCommand turnOff() {
		return new KeySoundCommand((byte) 0);
	}
}
