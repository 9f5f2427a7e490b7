package com.renletro.api;

public interface BizInvokeListener {
	void onData(String bizId, String type, byte[] data);

	void onStatus(boolean isSuccess, String packId);
}
