package com.pax.api;

@SuppressWarnings("serial")
public class IccException extends Exception
{
	public IccException(byte code)
	{
		super("error code " + code);
	}
}
