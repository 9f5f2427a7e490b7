package com.newland.me.command.security;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 设备认证
 */
@CommandEntity(commandCode = { (byte) 0xE2, (byte) 0x06 }, responseClass = DeviceIdentifyCommand.Result.class)
public class DeviceIdentifyCommand extends AbstractCommand<DeviceIdentifyCommand.Result> {
	@CommandField(description = "认证模式", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte certifiedModel;
	@CommandField(description = "随机数", index = 1, maxLength = 64, serializer = BytesType.class)
	private byte[] randomNumber;

	public DeviceIdentifyCommand(CertifiedModel certifiedModel, byte[] randomNumber) {
		this.certifiedModel = certifiedModel.getCode();
		this.randomNumber = randomNumber;
	}

	/**
	 * 认证数据
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "认证数据", index = 0, maxLength = 512, serializer = BytesType.class)
		private byte[] identifyData;
		@CommandField(description = "附加数据", index = 1, maxLength = 512, serializer = BytesType.class)
		private byte[] extraData;

		public byte[] getIdentifyData() {
			return identifyData;
		}

		public byte[] getExtraData() {
			return extraData;
		}
	}
}
