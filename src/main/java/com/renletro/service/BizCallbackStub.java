package com.renletro.service;

import java.util.Collections;

/**
 * 业务服务的callback
 */
class BizCallbackStub extends com.renletro.biz.BizCallbackStub {
	final BizServiceClient owner;

	BizCallbackStub(BizServiceClient client) {
		owner = client;
	}

	@Override
	public void onData(byte[] data) {
		owner.sendMessage(0, Collections.singletonList(data), 1);
	}

	@Override
	public void onMessage(String message) {
		owner.sendMessage(1, message, 0);
	}
}
