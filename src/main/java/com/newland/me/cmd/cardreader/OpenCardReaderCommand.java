package com.newland.me.cmd.cardreader;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.EnumType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.Charset;

/**
 * 开启读卡器, 等待所给读卡器之一检测到卡
 */
@CommandEntity(commandCode = { (byte) 0xD1, 0x01 }, responseClass = OpenCardReaderCommand.Response.class)
public class OpenCardReaderCommand extends CancelableCommand<OpenCardReaderCommand.Response> {

	@CommandField(description = "提示", index = 0, maxLength = 64, serializer = BytesType.class)
	private byte[] title;
	@CommandField(description = "读卡器类型", index = 1, maxLength = 8, serializer = EnumType.class)
	private ModuleType[] readerTypes;
	@CommandField(description = "非接卡类型", index = 2, maxLength = 8, serializer = EnumType.class)
	private RFCardType[] rfCardTypes;
	@CommandField(description = "是否允许继续", index = 3, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte allowContinue;
	@CommandField(description = "检测到卡后是否上电", index = 4, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte powerOnWhenFound;
	@CommandField(description = "超时时间(秒)", index = 5, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public OpenCardReaderCommand(String title, ModuleType[] readerTypes, RFCardType[] rfCardTypes,
			boolean allowContinue, boolean powerOnWhenFound, int timeout) {
		this.title = title == null ? null : title.getBytes(Charset.forName("GBK"));
		this.readerTypes = readerTypes;
		this.rfCardTypes = rfCardTypes;
		this.allowContinue = (byte) (allowContinue ? 1 : 0);
		this.powerOnWhenFound = (byte) (powerOnWhenFound ? 1 : 0);
		this.timeout = timeout;
	}

	/**
	 * 检测结果: 检测到卡的读卡器类型, 超时为空
	 */
	@ResponseEntity
	public static class Response extends CommandResponse {
		@CommandField(description = "检测到卡的读卡器类型", index = 0, maxLength = 8, serializer = EnumType.class)
		private ModuleType[] readerTypes;

		public ModuleType[] getReaderTypes() {
			return readerTypes;
		}

		public OpenCardReaderResult getResult() {
			return new OpenCardReaderResult(readerTypes);
		}
	}
}
