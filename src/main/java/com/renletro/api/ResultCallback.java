package com.renletro.api;

public interface ResultCallback {
	void onSuccess(String result);

	void onError(String message);
}
