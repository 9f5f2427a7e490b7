package com.newland.me.command.pin.request;

import com.newland.me.command.pin.PinBlockResult;
import com.newland.me.command.pin.PinKeyNotify;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.PeripheralMonitor;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 输入密码(MK/SK): 按键以PinNotifyResponse通知, 结束以PinInputResponse应答
 */
@CommandEntity(commandCode = { (byte) 0xE5, (byte) 0x04 }, responseClass = StartPinInputCommand.PinInputResponse.class)
public class StartPinInputCommand extends PinInputRequest<StartPinInputCommand.PinInputResponse> {

	public StartPinInputCommand(WorkingKey workingKey, KeyManageType keyManageType, AccountInputType accountInputType,
			String accountNo, int maxLen, byte[] exceptRandoms, PinConfirmType confirmType, String prompt, int timeout,
			KeySoundParams keySoundParams, PeripheralMonitor[] monitors, byte[] validnum) {
		super(workingKey, keyManageType, accountInputType, accountNo, maxLen, exceptRandoms, confirmType, prompt, timeout,
				keySoundParams, monitors, validnum);
	}

	@Override
	public Class<? extends CommandResponse> getNotificationClass() {
		return PinNotifyResponse.class;
	}

	/**
	 * 按键通知
	 */
	@ResponseEntity
	public static class PinNotifyResponse extends PinKeyNotify {
	}

	/**
	 * 输入结果
	 */
	@ResponseEntity
	public static class PinInputResponse extends PinBlockResult {
	}
}
