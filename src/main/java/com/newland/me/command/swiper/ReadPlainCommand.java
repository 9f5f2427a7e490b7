package com.newland.me.command.swiper;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.EnumType;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.StandardCharsets;

/**
 * 读明文磁道
 */
@CommandEntity(commandCode = { (byte) 0xD2, 0x01 }, responseClass = ReadPlainCommand.ReadPlainResult.class)
public class ReadPlainCommand extends AbstractCommand<ReadPlainCommand.ReadPlainResult> {

	@CommandField(description = "要读的磁道", index = 0, maxLength = 3, serializer = EnumType.class)
	private SwiperReadModel[] models;

	public ReadPlainCommand(SwiperReadModel[] models) {
		this.models = models;
	}

	/**
	 * 明文磁道及卡号, 有效期
	 */
	@ResponseEntity
	public static class ReadPlainResult extends CommandResponse {
		@CommandField(description = "读到的磁道", index = 0, maxLength = 3, serializer = EnumType.class)
		private SwiperReadModel[] readModels;
		@CommandField(description = "一磁道", index = 1, maxLength = 128, serializer = BytesType.class)
		private byte[] firstTrackData;
		@CommandField(description = "二磁道", index = 2, maxLength = 64, serializer = BytesType.class)
		private byte[] secondTrackData;
		@CommandField(description = "三磁道", index = 3, maxLength = 128, serializer = BytesType.class)
		private byte[] thirdTrackData;
		@CommandField(description = "KSN", index = 4, maxLength = 10, serializer = BytesType.class)
		private byte[] ksn;
		@CommandField(description = "卡号", index = 5, maxLength = 19, serializer = BytesType.class)
		private byte[] account;
		@CommandField(description = "有效期", index = 6, maxLength = 4, serializer = BytesType.class)
		private byte[] validDate;
		@CommandField(description = "结果", index = 7, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
		private SwipResultType resultType;

		public SwiperReadModel[] getReadModels() {
			return readModels;
		}

		public byte[] getFirstTrackData() {
			return firstTrackData;
		}

		public byte[] getSecondTrackData() {
			return secondTrackData;
		}

		public byte[] getThirdTrackData() {
			return thirdTrackData;
		}

		public byte[] getKsn() {
			return ksn;
		}

		public String getAccount() {
			return new String(account, StandardCharsets.US_ASCII);
		}

		public String getValidDate() {
			return new String(validDate, StandardCharsets.US_ASCII);
		}

		public SwipResultType getResultType() {
			return resultType;
		}
	}
}
