package com.newland.me.menu;

import com.newland.me.module.field.ByteType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 显示菜单的应答: 选中项在菜单包中的序号(从0起), 或取消, 超时
 */
@ResponseEntity
public class ShowMenuResult extends CommandResponse {

	/** 选择状态: 选中 */
	public static final byte SELECTED = 0;
	/** 选择状态: 取消 */
	public static final byte CANCELLED = 1;
	/** 选择状态: 超时 */
	public static final byte TIMEOUT = 2;

	@CommandField(description = "选择状态", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte state;

	@CommandField(description = "选中序号", index = 1, maxLength = 2, fixedLength = 2, serializer = IntType.class)
	private int selectedIndex;

	public boolean isCancelled() {
		return state == CANCELLED;
	}

	public boolean isTimeout() {
		return state == TIMEOUT;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
}
