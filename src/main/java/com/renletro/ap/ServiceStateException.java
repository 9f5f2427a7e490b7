package com.renletro.ap;

public class ServiceStateException extends Exception {

	public ServiceStateException() {
		super();
	}
}
