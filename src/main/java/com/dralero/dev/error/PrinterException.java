/*
 * Reports printer status errors under device id 0x07. The constructor reduces a status value that
 * may carry several flag bits to a single code, and getErrorReason maps that code to a message.
 */
package com.dralero.dev.error;

public class PrinterException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	public static final short PRINTER_STATE_NORMAL = 0x00; //正常状态
	
	public static final short PRINTER_STATE_LOW_POWER = 0x04; //低电量
	
	public static final short PRINTER_STATE_HIGHTEMP = 0x08; //过热
	
	public static final short PRINTER_STATE_HOT = 0x10; //高温
	
	public static final short PRINTER_STATE_NOPAPER = 0x20; //缺纸状态
	
	public static final short PRINTER_STATE_OTHER = 0x88; //其它错误
	
	public PrinterException(short errorId) {
		super((byte)0x7, errorId);
		
		// The exact 0x88 check must come first because 0x88 also has the 0x08 bit set and would
		// otherwise become over-temperature. After it, the bit tests run in priority order: 0x10,
		// then 0x08, 0x20 and 0x04. For example, 0x30 becomes 0x10, while 0x01 matches nothing and
		// keeps the id set by super.
		if(errorId == PRINTER_STATE_OTHER) {
			mErrorId = (short)PRINTER_STATE_OTHER;
		} else if((errorId & PRINTER_STATE_HOT) != 0) {
			mErrorId = (short)PRINTER_STATE_HOT;
		} else if((errorId & PRINTER_STATE_HIGHTEMP) != 0) {
			mErrorId = (short)PRINTER_STATE_HIGHTEMP;
		} else if((errorId & PRINTER_STATE_NOPAPER) != 0) {
			mErrorId = (short)PRINTER_STATE_NOPAPER;
		} else if((errorId & PRINTER_STATE_LOW_POWER) != 0) {
			mErrorId = (short)PRINTER_STATE_LOW_POWER;
		} 
	}

	@Override
	public String getErrorReason() {
		String strReason;
		switch(getErrorId()) {
		case PRINTER_STATE_LOW_POWER:
			strReason = "打印机电量过低";
			break;
		case PRINTER_STATE_HIGHTEMP:
			strReason = "打印机过热";
			break;
		case PRINTER_STATE_HOT:
			strReason = "打印机高温";
			break;
		case PRINTER_STATE_NOPAPER:
			strReason = "打印机缺纸";
			break;
		// PRINTER_STATE_OTHER and any unmatched id land here and show the raw number.
		default:
			strReason = "打印机错误：" + getErrorId();
			break;
		}
		return strReason;
	}

	
}
