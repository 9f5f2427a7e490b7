package com.cyrelio.sdk;

/**
 * 串口接收缓冲区（先进先出）
 */
public class DataTransfer {
	private byte[] buffer;
	private int length = 0;

	public DataTransfer(int capacity) {
		buffer = new byte[capacity];
	}

	public synchronized void AddData(byte[] data, int len) {
		if (length + len > buffer.length) {
			byte[] bigger = new byte[Math.max(buffer.length * 2, length + len)];
			System.arraycopy(buffer, 0, bigger, 0, length);
			buffer = bigger;
		}
		System.arraycopy(data, 0, buffer, length, len);
		length += len;
	}

	public synchronized int GetDataLen() {
		return length;
	}

	public synchronized void ReadMultiData(byte[] out, int len) {
		int n = Math.min(len, length);
		System.arraycopy(buffer, 0, out, 0, n);
		System.arraycopy(buffer, n, buffer, 0, length - n);
		length -= n;
	}
}
