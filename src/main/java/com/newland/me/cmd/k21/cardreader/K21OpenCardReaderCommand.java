package com.newland.me.cmd.k21.cardreader;

import com.newland.me.cmd.cardreader.OpenCardReaderCommand;
import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * K21打开读卡器等待卡片: 读卡中的数据以NotifyResponse通知, 结束以Response应答发现卡片的读卡器
 */
@CommandEntity(commandCode = { (byte) 0xE7, (byte) 0x03 }, responseClass = K21OpenCardReaderCommand.Response.class)
public class K21OpenCardReaderCommand extends CancelableCommand<K21OpenCardReaderCommand.Response> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "提示", index = 0, maxLength = 64, serializer = BytesType.class)
	private byte[] title;
	@CommandField(description = "读卡器", index = 1, maxLength = 16, serializer = BytesType.class)
	private byte[] readerTypes;
	@CommandField(description = "允许继续:1是,0否", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte allowContinue;
	@CommandField(description = "发现卡片即上电:1是,0否", index = 3, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte powerOnWhenFound;
	@CommandField(description = "磁道读取模式", index = 4, maxLength = 8, serializer = BytesType.class)
	private byte[] models;
	@CommandField(description = "超时(秒)", index = 5, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public K21OpenCardReaderCommand(String title, ModuleType[] readerTypes, boolean allowContinue,
			boolean powerOnWhenFound, int timeout) {
		this.title = title == null ? null : title.getBytes(GBK);
		this.readerTypes = OpenCardReaderCommand.codes(readerTypes);
		this.allowContinue = (byte) (allowContinue ? 1 : 0);
		this.powerOnWhenFound = (byte) (powerOnWhenFound ? 1 : 0);
		this.timeout = timeout;
	}

	public K21OpenCardReaderCommand(String title, ModuleType[] readerTypes, boolean allowContinue,
			SwiperReadModel[] models, int timeout) {
		this(title, readerTypes, allowContinue, false, timeout);
		this.models = new byte[models.length];
		for (int i = 0; i < models.length; i++) {
			this.models[i] = models[i].getCode();
		}
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return NotifyResponse.class;
	}

	/**
	 * 读卡中的通知数据
	 */
	@ResponseEntity
	public static class NotifyResponse extends com.newland.mtypex.protocol.CommandResponse {
		@CommandField(description = "通知数据", index = 0, maxLength = 512, serializer = BytesType.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}

	/**
	 * 发现卡片的读卡器
	 */
	@ResponseEntity
	public static class Response extends OpenCardReaderCommand.Response {
	}
}
