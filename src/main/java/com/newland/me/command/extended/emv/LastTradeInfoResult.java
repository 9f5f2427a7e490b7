package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyLastTradeInfoResult;

/**
 * 上一笔交易的数据, 即{@link LegacyLastTradeInfoResult}
 */
public class LastTradeInfoResult extends LegacyLastTradeInfoResult {
}
