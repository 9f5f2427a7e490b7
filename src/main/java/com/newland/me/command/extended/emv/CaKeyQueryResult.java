package com.newland.me.command.extended.emv;

import com.newland.me.command.emv.LegacyCaKeyQueryResult;

/**
 * CA公钥查询结果, 即{@link LegacyCaKeyQueryResult}
 */
public class CaKeyQueryResult extends LegacyCaKeyQueryResult {
}
