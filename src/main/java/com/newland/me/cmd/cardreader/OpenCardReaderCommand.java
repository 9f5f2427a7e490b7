package com.newland.me.cmd.cardreader;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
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
 * 打开读卡器等待卡片, 应答发现卡片的读卡器(各1字节, 模块类型序号)
 */
@CommandEntity(commandCode = { (byte) 0xE7, (byte) 0x02 }, responseClass = OpenCardReaderCommand.Response.class)
public class OpenCardReaderCommand extends CancelableCommand<OpenCardReaderCommand.Response> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "提示", index = 0, maxLength = 64, serializer = BytesType.class)
	private byte[] title;
	@CommandField(description = "读卡器", index = 1, maxLength = 16, serializer = BytesType.class)
	private byte[] readerTypes;
	@CommandField(description = "非接卡类型", index = 2, maxLength = 16, serializer = BytesType.class)
	private byte[] rfCardTypes;
	@CommandField(description = "允许继续:1是,0否", index = 3, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte allowContinue;
	@CommandField(description = "发现卡片即上电:1是,0否", index = 4, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte powerOnWhenFound;
	@CommandField(description = "超时(秒)", index = 5, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public OpenCardReaderCommand(String title, ModuleType[] readerTypes, RFCardType[] rfCardTypes, boolean allowContinue,
			boolean powerOnWhenFound, int timeout) {
		this.title = title == null ? null : title.getBytes(GBK);
		this.readerTypes = codes(readerTypes);
		if (rfCardTypes != null) {
			this.rfCardTypes = new byte[rfCardTypes.length];
			for (int i = 0; i < rfCardTypes.length; i++) {
				this.rfCardTypes[i] = rfCardTypes[i].getCode();
			}
		}
		this.allowContinue = (byte) (allowContinue ? 1 : 0);
		this.powerOnWhenFound = (byte) (powerOnWhenFound ? 1 : 0);
		this.timeout = timeout;
	}

	/**
	 * 读卡器的序号
	 */
	public static byte[] codes(ModuleType[] readerTypes) {
		byte[] b = new byte[readerTypes == null ? 0 : readerTypes.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) readerTypes[i].ordinal();
		}
		return b;
	}

	/**
	 * 发现卡片的读卡器
	 */
	@ResponseEntity
	public static class Response extends CommandResponse {
		@CommandField(description = "读卡器", index = 0, maxLength = 16, serializer = BytesType.class)
		private byte[] readerTypes;

		public ModuleType[] getReaderTypes() {
			ModuleType[] types = new ModuleType[readerTypes.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = ModuleType.values()[readerTypes[i]];
			}
			return types;
		}

		public OpenCardReaderResult getResult() {
			return new OpenCardReaderResult(readerTypes);
		}
	}
}
