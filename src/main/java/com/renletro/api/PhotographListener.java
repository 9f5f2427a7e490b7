package com.renletro.api;

public interface PhotographListener {
	void onResult(int result, byte[] data, String message);
}
