/*
 * Reports PIN-pad failures under device id 0x01. The four known error ids 0x81 to 0x84 become
 * fixed messages, and any other id becomes a prefixed number.
 */
package com.dralero.dev.error;

public class PinpadException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	public static final short GET_PIN_ERROR_PASSWORD_NOT_SAME = 0x81;
	
	public static final short GET_PIN_ENCRYPT_FAILED = 0x82;
	
	public static final short GET_PIN_BLOCK_FAILED = 0x83;
	
	public static final short GET_PIN_BLOCK_TIMEOUT = 0x84;
	
	public PinpadException(short errorId) {
		super((byte)0x01, errorId);
	}

	@Override
	public String getErrorReason() {
		// Only the default branch keeps this prefix; a known code replaces it with its own text,
		// so 0x84 yields just the timeout message.
		String errReason = "密码键盘错误：";
		switch(mErrorId) {
		case GET_PIN_ERROR_PASSWORD_NOT_SAME:
			errReason = "两次密码输入不一致";
			break;
		case GET_PIN_ENCRYPT_FAILED:
			errReason = "获取密钥失败";
			break;
		case GET_PIN_BLOCK_FAILED:
			errReason = "获取pinblock失败";
			break;
		case GET_PIN_BLOCK_TIMEOUT:
			errReason = "获取pinblock超时";
			break;
		default:
			errReason += getErrorId();
			break;
		}
		return errReason;
	}
}
