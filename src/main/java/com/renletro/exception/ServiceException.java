package com.renletro.exception;

public class ServiceException extends Exception {

	public ServiceException(String detailMessage) {
		super(detailMessage);
	}
}
