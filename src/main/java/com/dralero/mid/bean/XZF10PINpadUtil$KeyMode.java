/*
 * Byte codes one to four for normal and check work keys, then normal and check process keys.
 */
package com.dralero.mid.bean;

public class XZF10PINpadUtil$KeyMode {
	/*** 正常工作密钥*/
	public static byte TYPE_NORMAL_WORK = 1;
	/*** 检测工作密钥*/
	public static byte TYPE_CHECK_WORK = 2;
	/*** 正常过程密钥*/
	public static byte TYPE_NORMAL_PROSESS= 3;
	/*** 检测过程密钥*/
	public static byte TYPE_CHECK_PROSESS = 4;
	
}
