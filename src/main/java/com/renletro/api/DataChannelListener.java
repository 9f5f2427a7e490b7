package com.renletro.api;

public interface DataChannelListener {
	void onMessage(String message);
}
