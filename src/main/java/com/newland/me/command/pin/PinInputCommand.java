package com.newland.me.command.pin;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 外接密码键盘输入密码: 按键以Notification通知, 结束以Result应答
 */
@CommandEntity(commandCode = { (byte) 0xE4, (byte) 0x0B }, responseClass = PinInputCommand.Result.class)
public class PinInputCommand extends CancelableCommand<PinInputCommand.Result> {
	@CommandField(description = "工作密钥索引", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyIndex;
	@CommandField(description = "密钥管理体系", index = 1, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte keyManageType;
	@CommandField(description = "账号输入方式", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte accountInputType;
	@CommandField(description = "账号", index = 3, maxLength = 19, serializer = BytesType.class)
	private byte[] accountNo;
	@CommandField(description = "键盘布局", index = 4, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int keyboardLayout;
	@CommandField(description = "允许的密码长度", index = 5, maxLength = 16, serializer = BytesType.class)
	private byte[] input;
	@CommandField(description = "长度通知:1是,0否", index = 6, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte needLengthNotify;
	@CommandField(description = "超时(秒)", index = 7, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;
	@CommandField(description = "标志", index = 8, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int flags;

	public PinInputCommand(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String cardNumber, int keyboardLayout, byte[] input, boolean needLengthNotify, int timeout, int flags) {
		this.keyIndex = workingKey.getIndex();
		this.keyManageType = keyManageType.getCode();
		this.accountInputType = accountInputType.getCode();
		this.accountNo = cardNumber == null ? null : cardNumber.getBytes();
		this.keyboardLayout = keyboardLayout;
		this.input = input;
		this.needLengthNotify = (byte) (needLengthNotify ? 1 : 0);
		this.timeout = timeout;
		this.flags = flags;
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return Notification.class;
	}

	/**
	 * 按键通知
	 */
	@ResponseEntity
	public static class Notification extends PinKeyNotify {
		public int getKeyCode() {
			return getNotifyCode();
		}
	}

	/**
	 * 输入结果
	 */
	@ResponseEntity
	public static class Result extends PinBlockResult {
	}
}
