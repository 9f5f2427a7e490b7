package com.pax.api;

class ParamCheck
{
	/** Does the message mean "not supported on this device" (100) rather than an RPC I/O error (99)? */
	static boolean check(String message)
	{
		return message == null || message.toLowerCase().contains("not support");
	}
}
