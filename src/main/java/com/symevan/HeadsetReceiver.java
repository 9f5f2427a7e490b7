package com.symevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset jack plugged / unplugged: the reader is connected / disconnected
 */
public class HeadsetReceiver extends BroadcastReceiver {
	private SwipeHandler handler;

	public HeadsetReceiver(SwipeHandler handler, byte flag) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction()) && intent.getIntExtra("state", 0) == 1) {
			handler.onConnected();
		} else {
			handler.onDisconnected();
		}
	}
}
