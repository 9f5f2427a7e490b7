package com.symevan.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

/**
 * The GATT link to the reader: connects, discovers services, writes characteristics and reports notifications
 */
public class BluetoothLeClass {
	private static final String TAG = "BluetoothLeClass";

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	private Context context;
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private OnServiceDiscoverListener serviceDiscoverListener;
	private OnDisconnectListener disconnectListener;
	private OnDataAvailableListener dataAvailableListener;

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && disconnectListener != null) {
				disconnectListener.onDisconnect(g);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && serviceDiscoverListener != null) {
				serviceDiscoverListener.onServiceDiscover(g);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			if (dataAvailableListener != null) {
				dataAvailableListener.onCharacteristicChanged(g, characteristic);
			}
		}
	};

	public BluetoothLeClass(Context context) {
		this.context = context;
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			return false;
		}
		adapter = manager.getAdapter();
		return adapter != null;
	}

	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		if (gatt != null) {
			gatt.close();
		}
		BluetoothDevice device = adapter.getRemoteDevice(address);
		gatt = device.connectGatt(context, false, callback);
		Log.d(TAG, "connect " + address);
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void close() {
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return gatt != null && gatt.writeCharacteristic(characteristic);
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		serviceDiscoverListener = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		disconnectListener = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		dataAvailableListener = l;
	}
}
