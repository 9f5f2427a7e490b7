package com.renletro.data;

/**
 * 8583报文的一个域：是否存在、长度、数据
 */
public class EmvRecord {

	public boolean present;

	public int length;

	public byte[] data;

	public static EmvRecord[] newTable(int size) {
		EmvRecord[] table = new EmvRecord[size];
		for (int i = 0; i < size; i++) {
			table[i] = new EmvRecord();
		}
		return table;
	}
}
