package com.pax.api;

@SuppressWarnings("serial")
public class MagicException extends Exception
{
	public MagicException(byte code)
	{
		super("error code " + code);
	}
}
