package com.renletro.service;

import com.renletro.print.PrintCallback;

/**
 * 打印结果的callback
 */
class PrintStatusCallback implements PrintCallback {
	final AbstractPrinter owner;

	PrintStatusCallback(AbstractPrinter printer) {
		owner = printer;
	}

	@Override
	public void onResult(int status, String info) {
		owner.notifyResult(status, info);
	}
}
