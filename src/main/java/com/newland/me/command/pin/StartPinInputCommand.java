package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.request.DeviceRequest;

import java.nio.charset.Charset;

/**
 * 输入密码: 按键以PinInputNotificationResult通知, 结束以PinInputEventResult应答
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x0C }, responseClass = StartPinInputCommand.PinInputEventResult.class)
public class StartPinInputCommand extends DeviceRequest<StartPinInputCommand.PinInputEventResult> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "密钥管理体系", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "账号输入方式", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte accountInputType;
	@CommandField(description = "账号", index = 3, maxLength = 19, serializer = BytesType.class)
	private byte[] accountNo;
	@CommandField(description = "校验方式", index = 4, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int checkPinMode;
	@CommandField(description = "卡片提示", index = 5, maxLength = 64, serializer = BytesType.class)
	private byte[] cardNotify;
	@CommandField(description = "吸收按键:1是,0否", index = 6, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte enableAbsorbing;
	@CommandField(description = "提示", index = 7, maxLength = 64, serializer = BytesType.class)
	private byte[] prompt;
	@CommandField(description = "超时(秒)", index = 8, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public StartPinInputCommand(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String pan, int checkPinMode, byte[] cardNotify, boolean enableAbsorbing, String prompt, int timeout) {
		this.keyIndex = workingKey.getIndex();
		this.keyManageType = keyManageType.getCode();
		this.accountInputType = accountInputType.getCode();
		this.accountNo = pan == null ? null : pan.getBytes();
		this.checkPinMode = checkPinMode;
		this.cardNotify = cardNotify;
		this.enableAbsorbing = (byte) (enableAbsorbing ? 1 : 0);
		this.prompt = prompt == null ? null : prompt.getBytes(GBK);
		this.timeout = timeout;
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return PinInputNotificationResult.class;
	}

	/**
	 * 按键通知
	 */
	@ResponseEntity
	public static class PinInputNotificationResult extends PinKeyNotify {
	}

	/**
	 * 输入结果
	 */
	@ResponseEntity
	public static class PinInputEventResult extends PinBlockResult {
		public byte[] getEncryptedPin() {
			return getPinBlock();
		}
	}
}
