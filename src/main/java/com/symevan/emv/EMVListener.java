package com.symevan.emv;

import java.util.List;

public interface EMVListener {
	int onSelectApp(List apps);

	boolean onReadData();

	String onReadPin(int pinType, int tryCnt);

	EMVResponse onSubmitData();

	void onConfirmData();

	void onReversalData();
}
