package com.symevan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.symevan.ble.BleHandler;

public class LeScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
	private BleHandler handler;

	public LeScanCallbackImpl(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		Log.d(BleHandler.getLogTag(), "found " + device.getAddress() + " " + device.getName() + " rssi " + rssi);
	}
}
