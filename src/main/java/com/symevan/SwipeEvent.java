package com.symevan;

import java.util.EventObject;

public class SwipeEvent extends EventObject {
	public static final int TYPE_STARTED = 1;
	public static final int TYPE_CONNECTED = 2;
	public static final int TYPE_DISCONNECTED = 3;
	public static final int TYPE_IC_INSERTED = 4;
	public static final int TYPE_IC_REMOVED = 5;
	public static final int TYPE_PARSEDATA = 6;
	public static final int TYPE_READDATA = 7;

	private final int type;
	private final String value;

	public SwipeEvent(Object source, int type, String value) {
		super(source);
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
