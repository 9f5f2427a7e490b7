package com.newland.me.command.light;

import com.newland.me.module.field.EnumType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.light.LightType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;

/**
 * 指示灯按亮, 灭时长(毫秒)闪烁
 */
@CommandEntity(commandCode = { (byte) 0xA4, 0x01 }, responseClass = CommandResponse.class)
public class OperateLightCommand extends AbstractCommand<CommandResponse> {

	@CommandField(description = "指示灯", index = 0, maxLength = 8, serializer = EnumType.class)
	private LightType[] lights;
	@CommandField(description = "亮时长", index = 1, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int onTime;
	@CommandField(description = "灭时长", index = 2, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int offTime;

	public OperateLightCommand(LightType light, int onTime, int offTime) {
		this(new LightType[] { light }, onTime, offTime);
	}

	public OperateLightCommand(LightType[] lights, int onTime, int offTime) {
		this.lights = lights;
		this.onTime = onTime;
		this.offTime = offTime;
	}
}
