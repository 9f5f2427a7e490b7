/*
 * Holds a device reply that carries a function key, a text field of up to 512 bytes and an
 * optional key value byte, and turns the key value into text or numbers. Both numeric getters
 * parse getText, so a missing key value makes all three return null.
 */
package com.newland.me.keypad;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.ByteType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtypex.protocol.CommandField;
import com.newland.mtypex.protocol.DeviceResponse;
import com.newland.mtypex.protocol.ResponseEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

@ResponseEntity
public class FunctionKeyResult extends DeviceResponse {
	@CommandField(description = "返回的功能键", index = 0, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private byte functionKey;
	@CommandField(description = "字符内容", index = 1, maxLength = 512, serializer = BytesType.class)
	private byte[] text;

	/**
	 * Boxed so it can be null; getText checks for null before decoding.
	 */
	@CommandField(description = "返回当前实际按键值", index = 2, maxLength = 1, fixedLength = 1, serializer = ByteType.class)
	private Byte keyValue;

	/**
	 * 获取功能键
	 */
	public byte getFunctionKey() {
		return functionKey;
	}

	/**
	 * 获取金额（数值除以100，保留两位小数）
	 * 
	 * @return 金额
	 */
	public BigDecimal getValueAmount() {

		// Parses the decoded text as cents and moves two decimal places. A key value that decodes
		// to "7" gives 7/100 = 0.07 at scale 2. Text that is not a number makes the BigDecimal
		// constructor throw NumberFormatException.
		return getText() == null ? null : new BigDecimal(getText()).divide(new BigDecimal("100")).setScale(2);
	}

	/**
	 * 获取输入的数值
	 * 
	 * @return 数值
	 */
	public BigDecimal getValueDecimal() {

		return getText() == null ? null : new BigDecimal(getText());
	}

	/**
	 * 获取当前实际按键值对应的文本（GBK编码）
	 * 
	 * @return 文本
	 */
	public String getText() {
		if (this.keyValue == null) {
			return null;
		}
		try {
			// Decodes the single key value byte as GBK, so an ASCII byte becomes a one-character
			// string, e.g. 0x35 becomes "5".
			return new String(new byte[] { this.keyValue.byteValue() }, "gbk");
		} catch (UnsupportedEncodingException e) {
			// A missing GBK charset is reported as a DeviceRTException with code -100 instead of a
			// checked exception.
			throw new DeviceRTException(-100, "encoding failed!", e);
		}
	}


}
