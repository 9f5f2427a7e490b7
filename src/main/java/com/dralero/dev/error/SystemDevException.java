/*
 * Reports system device errors under device id 0x00. The constants name upgrade outcomes from 0 to
 * 11, but getErrorReason never consults them and always returns the fixed prefix followed by the
 * numeric id; for example, 7 shows as the prefix plus 7.
 */
package com.dralero.dev.error;

public class SystemDevException extends DeviceIndicationException {

	private static final long serialVersionUID = 1L;

	/**
	 * Ids callers can pass in; 0 is named as the success outcome, while 1 through 11 are named
	 * failure causes.
	 */
	public static final short UPGRADE_SUCCESS = 0;
	
	public static final short UPGRADE_FAILED_FILE_NOT_FOUND = 1;
	
	public static final short UPGRADE_FAILED_FILE_NOT_READABLE = 2;
	
	public static final short UPGRADE_FAILED_IO_ERROR = 3;
	
	public static final short UPGRADE_FAILED_NOTIFY_ERROR = 4;
	
	public static final short UPGRADE_FAILED_AUTH_ERROR = 5;
	
	public static final short UPGRADE_FAILED_ERASE_ERROR = 6;
	
	public static final short UPGRADE_FAILED_WRITE_ERROR = 7;
	
	public static final short UPGRADE_FAILED_READ_ERROR = 8;
	
	public static final short UPGRADE_FAILED_CHECK_WRITE_ERROR = 9;
	
	public static final short UPGRADE_FAILED_VERIFY_ERROR = 10;
	
	public static final short UPGRADE_FAILED_REBOOT_ERROR = 11;
	
	public SystemDevException(short errorId) {
		super((byte)0x00, errorId);
	}

	@Override
	public String getErrorReason() {
		String errReason = "系统设备错误：";
		errReason += getErrorId();
		return errReason;
	}
}
