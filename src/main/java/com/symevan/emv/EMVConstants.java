package com.symevan.emv;

/**
 * Status codes of the EMV kernel: STATUS_OK, failures below it, CVM requests above it
 */
public class EMVConstants {
	public static final int STATUS_OK = 0;

	public static final int EMV_ERROR = -1;
	public static final int EMV_USER_CANCEL = -2;
	public static final int EMV_RESELECT_APP = -3;
	public static final int ICC_RSP_6985 = -4;
	public static final int EMV_RSP_ERR = -5;
	public static final int EMV_DENIAL = -6;
	public static final int EMV_NOT_ACCEPT = -7;

	public static final int EMV_CVM_OFF_PLAIN_PIN = 1;
	public static final int EMV_CVM_OFF_ENCRYPT_PIN = 2;
	public static final int EMV_CVM_ONLINE_PIN = 3;

	// AC type of actionAnalyse()
	public static final int EMV_AC_TC = 0x40;

	// online result
	public static final int ONLINE_APPROVE = 0;
	public static final int ONLINE_DENIAL = 1;
	public static final int ONLINE_FAILED = 2;
}
