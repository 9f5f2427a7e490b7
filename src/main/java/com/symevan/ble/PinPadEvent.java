package com.symevan.ble;

/**
 * A key pressed on the reader's PIN pad (the packet as it came)
 */
public class PinPadEvent {
	public PinPadEvent(String data) {
	}
}
