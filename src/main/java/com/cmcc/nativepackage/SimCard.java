/*
 * Java bindings to functions in the native library "sim", which the static block loads once per
 * class; a load failure is only logged, so later native calls may fail.
 */
package com.cmcc.nativepackage;

import android.util.Log;

public class SimCard {

	static {
		try {
			System.loadLibrary("sim");
		} catch (Throwable th) {
			Log.e("SimCard", "not load OPSLibReader");
		}
	}
	
	public static native int init(Object opsLibContext);
	
	public static native int GetCardSN(char[] szCardSN);
	
	public static native int GetCardInfo(char[] szCardSN);
	
	public static native int ConfigReader(int type, char[] screenInfo, char[] appName);
	
	public static native int WriteCard(char[] szCardSN, char[] szCardInfo);
}
