package com.renletro.intent;

/**
 * 卡片类型
 */
public class CardType {

	public static final String ICC = "icc";

	public static final String PICC = "picc";

	/** 现金收款金额 */
	public static String amount = null;
}
