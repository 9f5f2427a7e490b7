package com.renletro.bizinvoke;

public interface InvokeCallback {

	void onData(String bizId, String type, byte[] data);

	void onStatus(boolean isSuccess, String packId);
}
