/*
 * Byte codes for six MAC types, numbered two through seven in declaration order.
 */
package com.dralero.mid.bean;

public class XZF10PINpadUtil$MacType {
	public static byte TYPE_X919 = 2;
	public static byte TYPE_CUP_ECB = 3;
	public static byte TYPE_X919_MP = 4;
	public static byte TYPE_BOC_EXTENED = 5;
	public static byte TYPE_X919_00 = 6;
	public static byte TYPE_XOR_3DES = 7;
}
