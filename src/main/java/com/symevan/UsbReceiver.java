package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.symevan.usb.UsbHandler;

/**
 * USB reader attached / detached
 */
public class UsbReceiver extends BroadcastReceiver {
	private UsbHandler handler;

	public UsbReceiver(UsbHandler handler, byte flag) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
			UsbHandler.fireConnected(handler);
		} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
			UsbHandler.notifyDisconnected(handler);
		}
	}
}
