package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyTransResult;

/**
 * 交易步骤的结果, 即{@link LegacyTransResult}
 */
public class TransResult extends LegacyTransResult {
}
