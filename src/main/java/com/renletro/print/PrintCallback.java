package com.renletro.print;

public interface PrintCallback {

	void onResult(int status, String info);
}
