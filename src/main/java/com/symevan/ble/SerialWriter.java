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
			// the link takes one write at a time: a chunk refused while the last is pending goes again
			long end = System.currentTimeMillis() + 1000;
			while (!ble.writeCharacteristic(characteristic) && !stopped && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	public void stop() {
		stopped = true;
	}
}
