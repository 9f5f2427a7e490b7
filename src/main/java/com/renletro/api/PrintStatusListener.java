package com.renletro.api;

public interface PrintStatusListener {
	void onResult(int status, String info);
}
