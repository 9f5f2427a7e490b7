package com.newland.me.menu;

import com.newland.me.module.field.ByteType;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.CommandResponse;
import com.newland.mtypex.protocol.ResponseEntity;

/**
 * 下发菜单的应答
 */
@ResponseEntity
public class LoadMenuCommandResult extends CommandResponse {

	@CommandField(description = "下发结果", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte result;

	public LoadMenuResult getLoadMenuResult() {
		return LoadMenuResult.valueOf(result);
	}
}
