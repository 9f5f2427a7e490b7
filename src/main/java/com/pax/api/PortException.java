package com.pax.api;

@SuppressWarnings("serial")
public class PortException extends Exception
{
	public PortException(int code)
	{
		super("error code " + code);
	}
}
