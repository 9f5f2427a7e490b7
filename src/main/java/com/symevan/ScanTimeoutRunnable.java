package com.symevan;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BleListener;

/**
 * Ends the LE scan after its period
 */
public class ScanTimeoutRunnable implements Runnable {
	private BleHandler handler;

	public ScanTimeoutRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (BleHandler.isScanning(handler)) {
			BleHandler.resetScanning(handler, false);
			BleHandler.getBluetoothAdapter(handler).stopLeScan(BleHandler.getLeScanCallback(handler));
			for (Object l : BleHandler.getListeners(handler)) {
				((BleListener) l).onFinishedDiscovery();
			}
		}
	}
}
