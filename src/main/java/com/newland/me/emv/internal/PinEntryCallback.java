package com.newland.me.emv.internal;

/**
 * 密码输入结果回调
 */
interface PinEntryCallback {

	void onPinEntered(int pinLength, byte[] pinBlock);
}
