package com.renletro.settings;

/**
 * 当前交易的日志记录
 */
public class AppSettings {

	public String amount;

	public String transTime;

	public String entryMode;

	public String cardNo;

	public String cardInfo;

	public void clear() {
		amount = null;
		transTime = null;
		entryMode = null;
		cardNo = null;
		cardInfo = null;
	}

	public String toLogString() {
		return "amount=" + amount + ",transTime=" + transTime + ",entryMode=" + entryMode + ",cardNo=" + cardNo
				+ ",cardInfo=" + cardInfo;
	}
}
