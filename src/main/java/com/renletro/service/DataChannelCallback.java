package com.renletro.service;

import com.renletro.biz.BizPushCallbackStub;

/**
 * 数据通道推送的callback
 */
class DataChannelCallback extends BizPushCallbackStub {
	final DataChannelClient owner;

	DataChannelCallback(DataChannelClient client) {
		owner = client;
	}

	@Override
	public void onPush(byte[] data) {
		if (owner.handler != null) {
			owner.handler.obtainMessage(2, new String(data)).sendToTarget();
		}
	}
}
