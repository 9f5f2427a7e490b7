package com.renletro.ap;

public class ServiceBusyException extends Exception {

	public ServiceBusyException() {
		super();
	}
}
