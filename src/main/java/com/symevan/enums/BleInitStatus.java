package com.symevan.enums;

public enum BleInitStatus {
	SUCCESS, UNSUPPORTED, INITFAIL
}
