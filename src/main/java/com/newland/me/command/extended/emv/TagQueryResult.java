package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyTagQueryResult;

/**
 * 标签查询的结果, 即{@link LegacyTagQueryResult}
 */
public class TagQueryResult extends LegacyTagQueryResult {
}
