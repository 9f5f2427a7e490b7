/*
 * A checked exception for file and application operations, with a byte exceptionCode and a message
 * from a fixed table. Its only constructor takes a String. ParamCheck.check on that String picks
 * code 100 or 99, and the code picks the message. The check runs twice, once for the message and
 * once for the code, so both depend on the same result for the same input.
 */
package com.pax.api;

@SuppressWarnings("serial")
public class FileException extends Exception
{
	/**
	 * Left at 99 when ParamCheck.check rejects the string, which matches the "RPC I/O error"
	 * message.
	 */
	public byte exceptionCode = 99;

	
    public FileException(String interfaceName)
	{
		super(searchMessage(interfaceName));
		// Sets the code to 100 on the same condition under which searchMessage chose 100, so the
		// message and the code agree.
		if(ParamCheck.check(interfaceName)){
			exceptionCode = 100;
		}
	}
	
	private static String searchMessage(byte interfaceName)
	{
	    String message="";
        // Negative codes describe application and file-management errors, positive 1–13 describe
        // file-handle errors, and 98 covers null parameters. Case order does not matter in a
        // switch, so 13 sitting before 7 changes nothing.
        switch(interfaceName){
	    case 99:
			message = "RPC I/O error";
			break;
		case -1:
			message = "Get application info error";
			break;
		case -2:
			message = "File Not exist";
			break;
		case -3:
			message = "File signature error";
			break;
		case -4:
			message = "Too many application";
			break;
		case -5:
			message = "Sub application has same name with application manager";
			break;
		case -6:
			message = "File type error";
			break;
		case -7:
			message = "Write file error";
			break;
		case -8:
			message = "Read file error";
			break;
		case -9:
			message = "No application name";
			break;
		case -10:
			message = "Too many file";
			break;
		case -11:
			message = "application not found";
			break;
		case -12:
			message = "Param error";
			break;
		case -13:
			message = "Font error";
			break;
		case -14:
			message = "File too big";
			break;
		case 1:
			message = "Open as O_CREATE method if the file exist.";
			break;
		case 2:
			message = "File does not exist.";
			break;
		case 3:
			message = "No enough space";
			break;
		case 4:
			message = "Too many file handles, over 255, Can not create new files.";
			break;
		case 5:
			message = "Invalid file handle.";
			break;
		case 6:
			message = "mode is not O_RDWR or O_CREATE";
			break;
		case 13:
			message = "FS corrupt";
			break;
		case 7:
			message = "No file system";
			break;
		case 8:
			message = "File not opened";
			break;
		case 9:
			message = "File opened";
			break;
		case 10:
			message = "Exceeding total length of file in backward moving";
			break;
		case 11:
			message = "Overflow in forward moving";
			break;
		case 12:
			message = "No permission";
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
    	boolean flag = ParamCheck.check(interfaceDate);
    	// For example, if the check passes, the code is 100, which has no case, so the message is
    	// "".
    	return searchMessage(flag ? (byte) 100 : (byte) 99);
	}
}
