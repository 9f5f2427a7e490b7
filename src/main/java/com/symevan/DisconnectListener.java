package com.symevan;

import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

public class DisconnectListener implements BluetoothLeClass.OnDisconnectListener {
	private BleHandler handler;

	public DisconnectListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onDisconnect(BluetoothGatt gatt) {
		BleHandler.handleDisconnect(handler);
	}
}
