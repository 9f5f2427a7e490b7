package com.newland.me.command.swiper;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.EnumType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.MSDAlgorithm;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.StandardCharsets;

/**
 * 读加密磁道: 磁道以工作密钥按算法加密
 */
@CommandEntity(commandCode = { (byte) 0xD2, 0x02 }, responseClass = ReadEncryptCommand.ReadEncryptResult.class)
public class ReadEncryptCommand extends AbstractCommand<ReadEncryptCommand.ReadEncryptResult> {

	@CommandField(description = "要读的磁道", index = 0, maxLength = 3, serializer = EnumType.class)
	private SwiperReadModel[] models;
	@CommandField(description = "工作密钥索引", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "输入数据", index = 2, maxLength = 256, serializer = BytesType.class)
	private byte[] input;
	@CommandField(description = "加密算法", index = 3, maxLength = 1, fixedLength = 1, serializer = EnumType.class)
	private MSDAlgorithm algorithm;

	public ReadEncryptCommand(SwiperReadModel[] models, WorkingKey workingKey, MSDAlgorithm algorithm) {
		this(models, workingKey, null, algorithm);
	}

	public ReadEncryptCommand(SwiperReadModel[] models, WorkingKey workingKey, byte[] input, MSDAlgorithm algorithm) {
		this.models = models;
		this.keyIndex = workingKey.getIndex();
		this.input = input;
		this.algorithm = algorithm;
	}

	/**
	 * 加密磁道及卡片信息: {@link ReadPlainCommand.ReadPlainResult}的各域及服务码, 扩展信息
	 */
	@ResponseEntity
	public static class ReadEncryptResult extends ReadPlainCommand.ReadPlainResult {
		@CommandField(description = "服务码", index = 8, maxLength = 3, serializer = BytesType.class)
		private byte[] serviceCode;
		@CommandField(description = "扩展信息", index = 9, maxLength = 256, serializer = BytesType.class)
		private byte[] extInfo;

		public String getServiceCode() {
			return new String(serviceCode, StandardCharsets.US_ASCII);
		}

		public byte[] getExtInfo() {
			return extInfo;
		}
	}
}
