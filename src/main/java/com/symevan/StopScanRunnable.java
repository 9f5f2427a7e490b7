package com.symevan;

import com.symevan.ble.BleHandler;

/**
 * Stops an LE scan left over from before, so the new one starts alone
 */
public class StopScanRunnable implements Runnable {
	private BleHandler handler;

	public StopScanRunnable(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (!BleHandler.isScanning(handler)) {
			BleHandler.getBluetoothAdapter(handler).stopLeScan(BleHandler.getLeScanCallback(handler));
		}
	}
}
