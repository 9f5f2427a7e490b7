package com.newland.me.command.light;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.light.LightType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 设置指示灯状态: 0灭, 1亮, 2闪烁
 */
@CommandEntity(commandCode = { (byte) 0xA4, 0x02 }, responseClass = CommandResponse.class)
public class SetLightsStateCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte state;
	@CommandField(description = "指示灯", index = 1, maxLength = 8, serializer = EnumType.class)
	private LightType[] lights;

	public SetLightsStateCommand(byte state, LightType[] lights) {
		this.state = state;
		this.lights = lights;
	}
}
