package com.newland.me.cmd.k21.cardreader;

import com.newland.me.cmd.cardreader.OpenCardReaderCommand;
import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.EnumType;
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
 * K21开启读卡器, 等待所给读卡器之一检测到卡; 给出磁道时刷卡后先逐个通知所给磁道的数据
 */
@CommandEntity(commandCode = { (byte) 0xD1, 0x03 }, responseClass = K21OpenCardReaderCommand.Response.class)
public class K21OpenCardReaderCommand extends CancelableCommand<K21OpenCardReaderCommand.Response> {

	@CommandField(description = "提示", index = 0, maxLength = 64, serializer = BytesType.class)
	private byte[] title;
	@CommandField(description = "读卡器类型", index = 1, maxLength = 8, serializer = EnumType.class)
	private ModuleType[] readerTypes;
	@CommandField(description = "是否允许继续", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte allowContinue;
	@CommandField(description = "检测到卡后是否上电", index = 3, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte powerOnWhenFound;
	@CommandField(description = "检查的磁道", index = 4, maxLength = 8, serializer = EnumType.class)
	private SwiperReadModel[] models;
	@CommandField(description = "超时时间(秒)", index = 5, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public K21OpenCardReaderCommand(String title, ModuleType[] readerTypes, boolean allowContinue,
			boolean powerOnWhenFound, int timeout) {
		this(title, readerTypes, allowContinue, powerOnWhenFound, null, timeout);
	}

	public K21OpenCardReaderCommand(String title, ModuleType[] readerTypes, boolean allowContinue,
			SwiperReadModel[] models, int timeout) {
		this(title, readerTypes, allowContinue, false, models, timeout);
	}

	private K21OpenCardReaderCommand(String title, ModuleType[] readerTypes, boolean allowContinue,
			boolean powerOnWhenFound, SwiperReadModel[] models, int timeout) {
		this.title = title == null ? null : title.getBytes(Charset.forName("GBK"));
		this.readerTypes = readerTypes;
		this.allowContinue = (byte) (allowContinue ? 1 : 0);
		this.powerOnWhenFound = (byte) (powerOnWhenFound ? 1 : 0);
		this.models = models;
		this.timeout = timeout;
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return NotifyResponse.class;
	}

	/**
	 * 检测结果, 即{@link OpenCardReaderCommand.Response}
	 */
	@ResponseEntity
	public static class Response extends OpenCardReaderCommand.Response {
	}

	/**
	 * 检测中的通知: 刷卡后一个磁道的数据
	 */
	@ResponseEntity
	public static class NotifyResponse extends com.newland.mtypex.protocol.CommandResponse {
		@CommandField(description = "通知数据", index = 0, maxLength = 512, serializer = BytesType.class)
		private byte[] data;

		public byte[] getData() {
			return data;
		}
	}
}
