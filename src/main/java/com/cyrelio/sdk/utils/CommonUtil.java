/*
 * Static helpers read typed values from an org.json object, parse numbers, format amounts and
 * time, and check 16-digit numbers. The JSON getters and StrToInt swallow every exception and
 * return the caller's default (or null).
 */
package com.cyrelio.sdk.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommonUtil {
	/**
	 * A null json, a missing key or a value getInt rejects (such as a non-numeric string) all
	 * return defaultValue unchanged.
	 */
	public static int GetJsonIntValue(JSONObject json, String key, int defaultValue)
	{
		try{
			if (json.has(key)){
				defaultValue = json.getInt(key);
			}
		}catch(Exception ex){
			;
		}
		return defaultValue;
	}
	
	public static double GetJsonDoubleValue(JSONObject json, String key, double defaultValue)
	{
		try{
			if (json.has(key)){
				defaultValue = json.getDouble(key);
			}
		}catch(Exception ex){
			;
		}
		return defaultValue;
	}
	
	public static long GetJsonLongValue(JSONObject json, String key, long defaultValue)
	{
		try{
			if (json.has(key)){
				defaultValue = json.getLong(key);
			}
		}catch(Exception ex){
			;
		}
		return defaultValue;
	}
	
	public static String GetJsonStringValue(JSONObject json, String key)
	{
		// The result is null when the key is absent or the read throws.
		String strValue = null;
		try{
			if (json.has(key)){
				strValue = json.getString(key);
			}
		}catch(Exception ex){
			;
		}
		return strValue;
	}

    public static String GetNowTimeString()
    {
        Date now=new Date();  
        DateFormat fm = DateFormat.getInstance();
        return fm.format(now);
    }
    
    public static String JPointToMoneyString(int point)
    {
    	DecimalFormat decimalFormat=new DecimalFormat("##0.00");
    	
    	// The amount is divided by 100 as a float. For example, 1234 formats as "12.34".
    	String strRet = decimalFormat.format(point / (float)100);
    	// Whole amounts drop the decimals: 1200 formats as "12.00" and becomes "12", while 1250
    	// stays "12.50".
    	strRet = strRet.replace(".00", "");
    	
    	return strRet;
    }
    
    public static int StrToInt(String strValue)
    {
    	return StrToInt(strValue, 0);
    }
    
    /**
     * Null, empty or non-numeric input such as "abc" makes parseInt throw, so defaultValue is
     * returned.
     */
    public static int StrToInt(String strValue, int defaultValue)
    {
    	int iRet = defaultValue;
    	try{
    		iRet = Integer.parseInt(strValue);
    	}catch(Exception ex){
    		;
    	}
    	
    	return iRet;
    }
    
    public static boolean IsCardNumberValid(String number){
    	if (number == null){
    		return false;
    	}
    	
    	// The input must be exactly 16 characters, each passing Character.isDigit, which also
    	// accepts non-ASCII Unicode digits.
    	if (number.length() != 16){
    		return false;
    	}
    	
    	for (int i = 0; i < number.length(); i++){
    		if (!Character.isDigit(number.charAt(i))){
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * Passwords follow the same 16-digit rule as card numbers.
     */
    public static boolean IsCardPasswordValid(String number){
    	return IsCardNumberValid(number);
    }
}
