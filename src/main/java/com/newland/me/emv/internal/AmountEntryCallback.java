package com.newland.me.emv.internal;

import java.math.BigDecimal;

/**
 * 金额输入结果回调
 */
interface AmountEntryCallback {

	void onAmountEntered(BigDecimal amount);
}
