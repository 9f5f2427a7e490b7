package com.newland.me.emv.internal;

/**
 * 模拟文件系统中的一个文件
 */
public class FileEntry {

	private final String name;
	private byte[] data = new byte[0];
	private boolean deleted;

	private FileEntry(String name) {
		this.name = name;
	}

	public static FileEntry create(String name) {
		return new FileEntry(name);
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @return 截断后的长度
	 */
	public int truncate(int length) {
		if (length < data.length) {
			byte[] d = new byte[length];
			System.arraycopy(data, 0, d, 0, length);
			data = d;
		}
		return data.length;
	}
}
