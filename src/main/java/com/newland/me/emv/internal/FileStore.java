/*
 * Keeps an in-memory map from names to FileEntry objects, with every operation synchronised on
 * that map. open creates an entry the first time a name is used and otherwise returns the stored
 * one. truncate, rename and delete return -1 when the name is absent or its entry is marked
 * deleted. rename and delete return 0 on success, and truncate passes on the entry's own result.
 */
package com.newland.me.emv.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * emulates a simple file system
 *
 */
public class FileStore {

	private Map files = new HashMap();

	private FileStore() {
	}

	public static final FileStore create() {
		return new FileStore();
	}

	public int truncate(String name, int length) {
		synchronized (files) {
			System.out.println(">>>>>>>>truncate......." + name);
			FileEntry file = (FileEntry) files.get(name);
			if (file == null || file.isDeleted()) {
				return -1;
			}
			return file.truncate(length);
		}
	}

	public int rename(String oldName, String newName) {
		synchronized (files) {
			System.out.println(">>>>>>>>rename......." + oldName + "," + newName);
			FileEntry file = (FileEntry) files.get(oldName);
			if (file == null || file.isDeleted()) {
				return -1;
			}
			// put replaces any entry already stored under newName.
			FileEntry file2 = (FileEntry) files.remove(oldName);
			if(file2 != null) files.put(newName, file2);
			return 0;
		}
	}

	public FileEntry open(String name) {
		synchronized (files) {
			// An existing entry is returned even when it is marked deleted; a new one is made only
			// for an unknown name.
			FileEntry file = (FileEntry) files.get(name);
			if (file == null) {
				file = FileEntry.create(name);
				files.put(name, file);
			}
			return file;
		}
	}

	public int delete(String name) {
		synchronized (files) {
			System.out.println(">>>>>>>>delete......." + name);
			FileEntry file = (FileEntry) files.get(name);
			if (file == null || file.isDeleted()) {
				return -1;
			}
			// Removing the map entry means a later open of the same name creates a fresh entry.
			files.remove(name);
			return 0;
		}
	}

}
