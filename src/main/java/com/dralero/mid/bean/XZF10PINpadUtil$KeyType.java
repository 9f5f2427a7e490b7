/*
 * Byte codes one to three for PIN block, MAC and encrypt key types.
 */
package com.dralero.mid.bean;

public class XZF10PINpadUtil$KeyType {
	/*** PINBLOCK密钥*/
	public static byte TYPE_PINBLOCK = 1;
	/*** MAC密钥*/
	public static byte TYPE_MAC = 2;
	/*** ENCRYPT密钥*/
	public static byte TYPE_ENCRYPT = 3;
}
