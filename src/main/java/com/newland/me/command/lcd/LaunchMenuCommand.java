package com.newland.me.command.lcd;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * 启动已下发的菜单, 等待选择
 */
@CommandEntity(commandCode = { (byte) 0xA1, 0x0B }, responseClass = LaunchMenuCommand.LaunchMenuResult.class)
public class LaunchMenuCommand extends AbstractCommand<LaunchMenuCommand.LaunchMenuResult> {

	@CommandField(description = "超时时间(秒)", index = 0, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int timeout;

	public LaunchMenuCommand(long timeout, TimeUnit unit) {
		this.timeout = (int) unit.toSeconds(timeout);
	}

	/**
	 * 选择结果: 结果码(0选中, 1取消, 2超时, 3无菜单, 4mac错)及选中菜单的编码
	 */
	@ResponseEntity
	public static class LaunchMenuResult extends CommandResponse {
		public static final byte SELECTED = 0;
		public static final byte CANCELLED = 1;
		public static final byte TIMEOUT = 2;
		public static final byte NO_MENU = 3;
		public static final byte MAC_ERROR = 4;

		@CommandField(description = "结果码", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
		private byte resultCode;
		@CommandField(description = "选中菜单的编码", index = 1, maxLength = 5, serializer = BytesType.class)
		private byte[] selectedItem;

		public byte getResultCode() {
			return resultCode;
		}

		public String getSelectedItem() {
			return new String(selectedItem, StandardCharsets.US_ASCII);
		}

		public boolean isCancelled() {
			return resultCode == CANCELLED;
		}

		public boolean isTimeout() {
			return resultCode == TIMEOUT;
		}

		public boolean isNoMenu() {
			return resultCode == NO_MENU;
		}

		public boolean isMacError() {
			return resultCode == MAC_ERROR;
		}
	}
}
