package com.newland.me.command.emv;

import com.newland.mtype.module.common.emv.EmvCardInfo;

/**
 * 标签查询的结果: 卡片信息或交易信息
 */
public class LegacyTagQueryResult extends LegacyTransResult {

	public EmvCardInfo getCardInfo() {
		return LegacyAidCommand.PACKAGER.unpack(getData(), new EmvCardInfo());
	}
}
