package com.renletro.api;

public interface ScannerListener2 {
	void onResult(int result, String data);
}
