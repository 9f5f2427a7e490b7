package com.newland.me.emv.internal;

/**
 * 应用选择结果回调
 */
interface AidSelectCallback {

	void onAidSelected(byte[] aid);
}
