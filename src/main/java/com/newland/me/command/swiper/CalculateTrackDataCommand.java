package com.newland.me.command.swiper;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.EnumType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.StandardCharsets;

/**
 * 按PIN计算磁道数据
 */
@CommandEntity(commandCode = { (byte) 0xD2, 0x03 }, responseClass = CalculateTrackDataCommand.Result.class)
public class CalculateTrackDataCommand extends AbstractCommand<CalculateTrackDataCommand.Result> {

	@CommandField(description = "PIN", index = 0, maxLength = 12, serializer = BytesType.class)
	private byte[] pin;
	@CommandField(description = "磁道号", index = 1, maxLength = 2, serializer = BytesType.class)
	private byte[] trackNo;
	@CommandField(description = "工作密钥索引", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "加密算法", index = 3, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
	private MSDAlgorithm algorithm;

	public CalculateTrackDataCommand(String pin, String trackNo, WorkingKey key, MSDAlgorithm algorithm) {
		this.pin = pin == null ? null : pin.getBytes(StandardCharsets.US_ASCII);
		this.trackNo = trackNo == null ? null : trackNo.getBytes(StandardCharsets.US_ASCII);
		this.keyIndex = key.getIndex();
		this.algorithm = algorithm;
	}

	/**
	 * 计算结果
	 */
	@ResponseEntity
	public static class Result extends CommandResponse {
		@CommandField(description = "扩展信息", index = 0, maxLength = 256, serializer = BytesType.class)
		private byte[] extInfo;
		@CommandField(description = "结果", index = 1, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
		private SwipResultType resultType;
		@CommandField(description = "服务码", index = 2, maxLength = 3, serializer = BytesType.class)
		private byte[] serviceCode;
		@CommandField(description = "磁道数据", index = 3, maxLength = 128, serializer = BytesType.class)
		private byte[] trackData;

		public byte[] getExtInfo() {
			return extInfo;
		}

		public SwipResultType getResultType() {
			return resultType;
		}

		public String getServiceCode() {
			return new String(serviceCode, StandardCharsets.US_ASCII);
		}

		public byte[] getTrackData() {
			return trackData;
		}
	}
}
