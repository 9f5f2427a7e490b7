package com.renletro.ap;

public class RemoteCallException extends Exception {

	public RemoteCallException() {
		super();
	}

	public RemoteCallException(String detailMessage) {
		super(detailMessage);
	}
}
