package com.renletro.api;

import android.content.Context;

import com.renletro.exception.DeviceException;

public interface WeiposInterface {
	void init(Context context, WeiposListener listener);

	PrinterApi getPrinterService() throws DeviceException;

	BankCardReader getScannerService() throws DeviceException;

	String getSdkVersion() throws DeviceException;
}
