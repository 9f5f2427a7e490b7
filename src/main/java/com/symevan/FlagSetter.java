package com.symevan;

public class FlagSetter {
	private static boolean enabled = false;

	public void setEnabled(boolean b) {
		enabled = b;
	}
}
