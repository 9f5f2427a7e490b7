package com.cyrelio.sdk.bt;

import android.bluetooth.BluetoothSocket;

public interface IBtConnectListener {
	void connectedBt(BluetoothSocket socket);
}
