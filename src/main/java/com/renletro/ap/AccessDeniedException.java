package com.renletro.ap;

public class AccessDeniedException extends Exception {

	public AccessDeniedException() {
		super();
	}
}
