package com.newland.me.command.pin;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.ResponseEntity;
import com.newland.mtypex.response.DeviceResponse;

/**
 * 密码输入结果: 返回码(6取消), 输入长度, PIN块密文, KSN
 */
@ResponseEntity
public class PinBlockResult extends DeviceResponse {
	@CommandField(description = "返回码", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int returnCode;
	@CommandField(description = "输入长度", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int inputLength;
	@CommandField(description = "PIN块密文", index = 2, maxLength = 8, serializer = BytesType.class)
	private byte[] pinBlock;
	@CommandField(description = "KSN", index = 3, maxLength = 16, serializer = BytesType.class)
	private byte[] ksn;

	public int getReturnCode() {
		return returnCode;
	}

	public int getInputLength() {
		return inputLength;
	}

	public byte[] getPinBlock() {
		return pinBlock;
	}

	public byte[] getKsn() {
		return ksn;
	}
}
