package com.pax.api;

@SuppressWarnings("serial")
public class PaxApiException extends Exception
{
	public PaxApiException(String message)
	{
		super(message);
	}
}
