package com.renletro.service;

import com.renletro.bizinvoke.InvokeCallback;

/**
 * 业务调用的callback
 */
class BizInvokeCallback implements InvokeCallback {
	final BizServiceInvoker owner;

	BizInvokeCallback(BizServiceInvoker invoker) {
		owner = invoker;
	}

	@Override
	public void onData(String bizId, String type, byte[] data) {
		if (owner.handler != null) {
			owner.handler.obtainMessage(0, new Object[]{bizId, type, data}).sendToTarget();
		}
	}

	@Override
	public void onStatus(boolean isSuccess, String packId) {
		if (owner.handler != null) {
			owner.handler.obtainMessage(1, new Object[]{isSuccess, packId}).sendToTarget();
		}
	}
}
