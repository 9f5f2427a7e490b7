package com.symevan;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.symevan.ble.BleHandler;
import com.symevan.ble.BluetoothLeClass;
import com.symevan.utils.StringUtils;

public class DataAvailableListener implements BluetoothLeClass.OnDataAvailableListener {
	private BleHandler handler;

	public DataAvailableListener(BleHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		BleHandler.handleReceivedData(handler, StringUtils.convertBytesToHex(characteristic.getValue()));
	}
}
