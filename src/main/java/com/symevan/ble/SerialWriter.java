package com.symevan.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.symevan.utils.StringUtils;

/**
 * Writes hex commands to the reader's write characteristic in 20-byte chunks, one after the other
 */
public class SerialWriter {
	private BluetoothLeClass ble;
	private BluetoothGattCharacteristic characteristic;
	private volatile boolean stopped = false;

	public SerialWriter(BluetoothLeClass ble, BluetoothGattCharacteristic characteristic) {
		this.ble = ble;
		this.characteristic = characteristic;
	}

	public synchronized void send(String hex) {
		byte[] data = StringUtils.convertHexToBytes(hex);
		for (int i = 0; i < data.length && !stopped; i += 20) {
			byte[] chunk = new byte[Math.min(20, data.length - i)];
			System.arraycopy(data, i, chunk, 0, chunk.length);
			characteristic.setValue(chunk);
			ble.writeCharacteristic(characteristic);
		}
	}

	public void stop() {
		stopped = true;
	}
}
