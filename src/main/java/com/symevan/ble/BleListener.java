package com.symevan.ble;

import com.symevan.enums.CardDetected;

public interface BleListener {
	void onCardDetected(CardDetected cardDetected);

	void onFinishedDiscovery();

	void onDisconnect();

	void onConnected();

	void onParseData(String data);

	void onPinPad(PinPadEvent event);
}
