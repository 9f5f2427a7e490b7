package com.symevan;

public interface SwipeListener {
	void onStarted(SwipeEvent e);

	void onStopped(SwipeEvent e);

	void onConnected(SwipeEvent e);

	void onDisconnected(SwipeEvent e);

	void onICDetected(SwipeEvent e);

	void onParseData(SwipeEvent e);

	void onReadData(SwipeEvent e);
}
