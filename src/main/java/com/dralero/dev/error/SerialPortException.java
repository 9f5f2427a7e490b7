/*
 * Base for serial port errors that builds the shared reason text. Its two nested subclasses fix
 * the device byte (0x81 or 0x82) and prepend their own port label to this text.
 */
package com.dralero.dev.error;

public abstract class SerialPortException extends DeviceIndicationException {

	private static final long serialVersionUID = 4467948701092148067L;

	public SerialPortException(byte devId, short errorId) {
		super(devId, errorId);
	}

	@Override
	public String getErrorReason() {
		String strReason;
		// Only -110 (open failed) and -1 (port closed or never opened) have text. Any other id
		// prints as its number, so error 5 on port 1 reads as the port-1 prefix followed by 5.
		switch(getErrorId()) {
		case -110:
			strReason = "打开失败";
			break;
		case -1:
			strReason = "串口已关闭或未打开";
			break;
		default:
			strReason = String.valueOf(getErrorId());
			break;
		}
		return strReason;
	}
	
	public static class SerialPort1Exception extends SerialPortException {

		private static final long serialVersionUID = 2651239369633177805L;

		public SerialPort1Exception(short errorId) {
			super((byte)0x81, errorId);
		}

		@Override
		public String getErrorReason() {
			return "串口1错误：" + super.getErrorReason();
		}
	}

	public static class SerialPort2Exception extends SerialPortException {

		private static final long serialVersionUID = -2062459329507510017L;

		public SerialPort2Exception(short errorId) {
			super((byte)0x82, errorId);
		}

		@Override
		public String getErrorReason() {
			return "串口2错误：" + super.getErrorReason();
		}
	}
}
