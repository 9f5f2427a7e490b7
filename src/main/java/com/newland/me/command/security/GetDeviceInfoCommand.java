package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 取设备信息
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x02 }, responseClass = GetDeviceInfoCommand.Result.class)
public class GetDeviceInfoCommand extends AbstractCommand<GetDeviceInfoCommand.Result> {

	/**
	 * 设备信息
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "设备型号", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte pid;

		public DeviceInfo getDeviceInfo() {
			return new DeviceInfo(DeviceType.valueOf(pid));
		}
	}
}
