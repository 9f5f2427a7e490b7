package com.symevan;

import android.bluetooth.BluetoothGatt;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;

public class ServiceDiscoverListener implements BluetoothLeClass.OnServiceDiscoverListener {
	private BleHandler handler;

	public ServiceDiscoverListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onServiceDiscover(BluetoothGatt gatt) {
		BleHandler.handleServicesDiscovered(handler, gatt.getServices(), gatt);
	}
}
