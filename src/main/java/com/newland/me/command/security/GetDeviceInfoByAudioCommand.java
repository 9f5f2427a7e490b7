package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 取设备信息(音频设备)
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x03 }, responseClass = GetDeviceInfoByAudioCommand.Result.class)
public class GetDeviceInfoByAudioCommand extends AbstractCommand<GetDeviceInfoByAudioCommand.Result> {
	@CommandField(description = "参数", index = 0, maxLength = 16, serializer = BytesType.class)
	private byte[] param;

	public GetDeviceInfoByAudioCommand(byte[] param) {
		this.param = param;
	}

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
