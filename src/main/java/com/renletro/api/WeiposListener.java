package com.renletro.api;

public interface WeiposListener {
	void onConnected();

	void onError(String message);

	void onDisconnected();
}
