/*
 * A checked exception that carries a byte exceptionCode and an English message looked up from a
 * fixed table. The byte constructor stores the code it is given. The String constructor never uses
 * the text itself: ParamCheck.check picks code 100 or 99, and that code decides both the message
 * and exceptionCode.
 */
package com.pax.api;

@SuppressWarnings("serial")
public class CryptoException extends Exception
{
	/**
	 * Stays 99 when the String constructor's check fails.
	 */
	public byte exceptionCode = 99;

	public CryptoException(byte code)
	{
		super(searchMessage(code));
		exceptionCode = code;
	}
	
	public CryptoException(String interfaceName)
	{
		super(searchMessage(interfaceName));
		if(ParamCheck.check(interfaceName)){
			exceptionCode = 100;
		}
	}
	
	private static String searchMessage(byte code)
	{
		String message="";
		// Codes without a case give an empty message. For example, code 100 gives "" and code -3
		// gives "Generate data failed".
		switch (code) {
		case 99:
			message = "RPC I/O error";
			break;
		case -1:
			message = "Parameter iProtoKeyBit error";
			break;
		case -2:
			message = "Parameter iPubEType error";
			break;
		case -3:
			message = "Generate data failed";
			break;
		case -4:
			message = "Random data failed";
			break;
		case -5:
			message = "Encryption operation failed";
			break;
		case -6:
			message = "Decryption operation failed";
			break;
		case -7:
			message = "Encryption and decryption authentication failed";
			break;
		case 98:
			message = "parameter cannot be null";
			break;
		default:
			break;
		}
		return message;
	}
	
    private static String searchMessage(String interfaceDate)
	{
    	// If the check passes, code 100 has no case and the message is ""; otherwise it is "RPC
    	// I/O error".
    	boolean flag = ParamCheck.check(interfaceDate);
    	return searchMessage(flag ? (byte) 100 : (byte) 99);
	}
	
}
