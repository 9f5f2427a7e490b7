package com.renletro.data;

/**
 * 8583报文的一个域
 */
public class EmvRecord {

	public boolean present = false;

	public int length = 0;

	public byte[] data = null;

	public static EmvRecord[] newTable(int size) {
		EmvRecord[] table = new EmvRecord[size];
		for (int i = 0; i < size; i++) {
			table[i] = new EmvRecord();
		}
		return table;
	}
}
