package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacySecondIssuanceResult;

/**
 * 联机应答处理的结果, 即{@link LegacySecondIssuanceResult}
 */
public class SecondIssuanceResult extends LegacySecondIssuanceResult {
}
