package com.renletro.exception;

public class DeviceException extends RuntimeException {

	public DeviceException(String detailMessage) {
		super(detailMessage);
	}
}
