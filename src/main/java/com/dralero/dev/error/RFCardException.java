/*
 * Reports RF card errors under device id 0x08: id 0x81 gives a listener-registration failure
 * message, and every other id gives a prefixed number.
 */
package com.dralero.dev.error;

public class RFCardException extends DeviceIndicationException {

	private static final long serialVersionUID = 5609543998278347822L;

	public static final short REGIST_FAILED = 0x81;
	
	public RFCardException(short errorId) {
		super((byte)0x08, errorId);
	}

	@Override
	public String getErrorReason() {
		String errReason;
		switch(mErrorId) {
		case REGIST_FAILED:
			errReason = "RF卡注册监听失败";
			break;
		default:
			errReason = "RF卡错误：" + getErrorId();
			break;
		}
		return errReason;
	}

}
