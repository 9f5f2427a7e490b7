package com.pax.api;

@SuppressWarnings("serial")
public class SystemException extends Exception
{
	public SystemException(byte code)
	{
		super("error code " + code);
	}
}
