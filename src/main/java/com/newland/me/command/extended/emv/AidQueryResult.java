package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyAidQueryResult;

/**
 * AID查询结果, 即{@link LegacyAidQueryResult}
 */
public class AidQueryResult extends LegacyAidQueryResult {
}
