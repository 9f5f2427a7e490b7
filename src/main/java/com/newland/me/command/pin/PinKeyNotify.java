package com.newland.me.command.pin;

import com.newland.me.module.field.IntType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.response.DeviceResponse;

/**
 * 密码输入中的按键通知: 0x0d确认, 0x0a退格
 */
@ResponseEntity
public class PinKeyNotify extends DeviceResponse {
	@CommandField(description = "按键码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int notifyCode;

	public int getNotifyCode() {
		return notifyCode;
	}
}
