package com.symevan;

import com.symevan.ble.BleHandler;

/**
 * After the writer is made: reports the environment once, then marks the reader connected
 */
public class WriterRunnable implements Runnable {
	private BleHandler handler;

	public WriterRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!BleHandler.hasLoaded(handler)) {
			BleHandler.getAppContext(handler).commitServer(2);
			BleHandler.saveLoaded(handler);
		}
		BleHandler.reconnectDevice(handler, true);
	}
}
