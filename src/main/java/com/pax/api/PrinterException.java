package com.pax.api;

@SuppressWarnings("serial")
public class PrinterException extends Exception
{
	public PrinterException(byte code)
	{
		super("error code " + code);
	}
}
