package com.renletro.api;

public interface SonarListener {
	void onData(byte[] data);
}
