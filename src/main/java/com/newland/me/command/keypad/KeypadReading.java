package com.newland.me.command.keypad;

import com.newland.me.keypad.FunctionKeyResult;
import com.newland.me.keypad.KeyPressResult;
import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.nio.charset.Charset;

/**
 * 键盘输入: 每次按键以{@link KeyPressResult}通知(按键及已输入内容),
 * 按确认键结束, 以{@link FunctionKeyResult}应答(结束的功能键)
 */
@CommandEntity(commandCode = { (byte) 0xA3, 0x01 }, responseClass = FunctionKeyResult.class)
public class KeypadReading extends CancelableCommand<FunctionKeyResult> {

	private static final Charset GBK = Charset.forName("GBK");

	@CommandField(description = "超时时间(毫秒)", index = 0, maxLength = 4, fixedLength = 4, serializer = IntType.class)
	private int timeout;
	@CommandField(description = "输入模式:1金额,2数字,3字符串,4密码", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int mode;
	@CommandField(description = "最小长度", index = 2, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int minLen;
	@CommandField(description = "最大长度", index = 3, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int maxLen;
	@CommandField(description = "显示方式", index = 4, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte dispType;
	@CommandField(description = "提示1", index = 5, maxLength = 64, serializer = BytesType.class)
	private byte[] prompt1;
	@CommandField(description = "提示2", index = 6, maxLength = 64, serializer = BytesType.class)
	private byte[] prompt2;

	public KeypadReading(int timeout, int mode, int minLen, int maxLen, DispType dispType, String prompt1,
			String prompt2) {
		this.timeout = timeout;
		this.mode = mode;
		this.minLen = minLen;
		this.maxLen = maxLen;
		this.dispType = dispType.getCode();
		this.prompt1 = prompt1 == null ? null : prompt1.getBytes(GBK);
		this.prompt2 = prompt2 == null ? null : prompt2.getBytes(GBK);
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return KeyPressResult.class;
	}
}
