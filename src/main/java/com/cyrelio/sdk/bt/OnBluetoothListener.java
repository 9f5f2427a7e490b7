package com.cyrelio.sdk.bt;

public interface OnBluetoothListener {
	void connectResult(boolean connected);
}
