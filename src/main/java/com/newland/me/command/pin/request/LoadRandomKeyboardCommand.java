package com.newland.me.command.pin.request;

import com.newland.me.module.field.BytesType;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 装载随机键盘, 应答键盘排列
 */
@CommandEntity(commandCode = { (byte) 0xE5, (byte) 0x01 }, responseClass = LoadRandomKeyboardCommand.LoadRandomKeyboardResponse.class)
public class LoadRandomKeyboardCommand extends AbstractCommand<LoadRandomKeyboardCommand.LoadRandomKeyboardResponse> {
	@CommandField(description = "不参与随机的按键", index = 0, maxLength = 16, serializer = BytesType.class)
	private byte[] exceptRandoms;

	public LoadRandomKeyboardCommand(KeyboardRandom keyboardRandom) {
		this.exceptRandoms = keyboardRandom.getExceptRandoms();
	}

	/**
	 * 键盘排列
	 */
	@ResponseEntity
	public static class LoadRandomKeyboardResponse extends CommandResponse {
		@CommandField(description = "键盘数据", index = 0, maxLength = 32, serializer = BytesType.class)
		private byte[] keyboardData;

		public byte[] getKeyboardData() {
			return keyboardData;
		}
	}
}
