package com.newland.me.command.emv;

/**
 * 联机应答处理的结果, 即{@link LegacyTransResult}
 */
public class LegacySecondIssuanceResult extends LegacyTransResult {
}
