package com.renletro.ar;

import android.util.SparseArray;

import com.renletro.aq.ParcelListener;

/**
 * 监听器表: id -> 监听器 (id从1开始, 0表示无)
 */
public class ListenerTable {

	private static SparseArray listeners = new SparseArray();

	private static int nextId = 1;

	public static synchronized int add(ParcelListener listener) {
		int id = nextId++;
		listeners.put(id, listener);
		return id;
	}

	public static synchronized ParcelListener find(int id) {
		return (ParcelListener) listeners.get(id);
	}

	public static synchronized ParcelListener remove(int id) {
		ParcelListener listener = (ParcelListener) listeners.get(id);
		listeners.remove(id);
		return listener;
	}

	static synchronized void quitAll() {
		for (int i = 0; i < listeners.size(); i++) {
			((ParcelListener) listeners.valueAt(i)).quitAsync();
		}
		listeners.clear();
	}
}
