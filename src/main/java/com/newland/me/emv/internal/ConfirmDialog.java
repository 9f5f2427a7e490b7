package com.newland.me.emv.internal;

/**
 * 交易确认框的状态
 */
class ConfirmDialog {

	boolean confirmed;
	final Object lock = new Object();
}
