/*
 * Groups the errors of PSAM cards 1 to 3 under one abstract base. Each nested subclass fixes the
 * device id it passes to DeviceIndicationException (0x04, 0x05 or 0x06) and takes only the error
 * id from the caller. Its getErrorReason puts the card's label in front of the raw numeric id,
 * with no text for individual codes.
 */
package com.dralero.dev.error;

public abstract class PSAMCardException extends DeviceIndicationException {

	private static final long serialVersionUID = 4074573249719771027L;

	/**
	 * Protected, so only the nested subclasses, which choose the device byte, can build one.
	 */
	protected PSAMCardException(byte devId, short errorId) {
		super(devId, errorId);
	}

	public static class PSAMCard1Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard1Exception(short errorId) {
			super((byte)0x04, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡1错误：" + getErrorId();
		}
	}

	public static class PSAMCard2Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard2Exception(short errorId) {
			super((byte)0x05, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡2错误：" + getErrorId();
		}
	}

	public static class PSAMCard3Exception extends PSAMCardException {

		private static final long serialVersionUID = 1L;

		public PSAMCard3Exception(short errorId) {
			super((byte)0x06, errorId);
		}

		@Override
		public String getErrorReason() {
			return "PSAM卡3错误：" + getErrorId();
		}
	}
	
}
