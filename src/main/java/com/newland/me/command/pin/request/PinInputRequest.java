package com.newland.me.command.pin.request;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.request.DeviceRequest;
import com.newland.mtypex.response.DeviceResponse;

import java.nio.charset.Charset;

/**
 * 输入密码请求的域, {@link StartPinInputCommand}与{@link StartFixedPinInputCommand}共用
 */
public abstract class PinInputRequest<R extends DeviceResponse> extends DeviceRequest<R> {
	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "密钥管理体系", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "账号输入方式", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte accountInputType;
	@CommandField(description = "账号", index = 3, maxLength = 19, serializer = BytesType.class)
	private byte[] accountNo;
	@CommandField(description = "最大长度", index = 4, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int maxLen;
	@CommandField(description = "不参与随机的按键", index = 5, maxLength = 16, serializer = BytesType.class)
	private byte[] exceptRandoms;
	@CommandField(description = "确认方式", index = 6, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte confirmType;
	@CommandField(description = "提示或TPK标识", index = 7, maxLength = 64, serializer = BytesType.class)
	private byte[] prompt;
	@CommandField(description = "超时(秒)", index = 8, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;
	@CommandField(description = "允许的密码长度", index = 9, maxLength = 16, serializer = BytesType.class)
	private byte[] validnum;

	protected PinInputRequest(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String accountNo, int maxLen, byte[] exceptRandoms, PinConfirmType confirmType, String prompt, int timeout,
			KeySoundParams keySoundParams, PeripheralMonitor[] monitors, byte[] validnum) {
		this.keyIndex = workingKey.getIndex();
		this.keyManageType = keyManageType.getCode();
		this.accountInputType = accountInputType.getCode();
		this.accountNo = accountNo == null ? null : accountNo.getBytes();
		this.maxLen = maxLen;
		this.exceptRandoms = exceptRandoms;
		this.confirmType = confirmType.getCode();
		this.prompt = prompt == null ? null : prompt.getBytes(GBK);
		this.timeout = timeout;
		this.validnum = validnum;
	}
}
