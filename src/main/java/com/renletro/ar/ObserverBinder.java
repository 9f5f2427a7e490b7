/*
 * Binder object handed to the service so the service can call back into this client. Listeners are
 * grouped by their getCode value in a SparseArray of LinkedLists, and all access locks that array.
 * An incoming call either forces the client to quit (code 256) or carries a leading int code. That
 * code picks which listeners get a copy of the rest of the parcel.
 */
package com.renletro.ar;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.renletro.aq.ParcelListener;

import java.util.LinkedList;
import java.util.List;

class ObserverBinder extends Binder {
	
	private SparseArray observers = new SparseArray();
	private ClientCallback callback = null;

	/**
	 * Asks every listener to quit on its own thread through quitAsync, then forgets them all.
	 */
	public void quitAll() {
		synchronized (this.observers){
			int count = this.observers.size();
			for (int i = 0; i < count; i++) {
				LinkedList listeners = (LinkedList) this.observers.valueAt(i);
				for (ParcelListener listener : (LinkedList<ParcelListener>) listeners) {
					if (listener != null) {
						listener.quitAsync();
					}
				}
			}
			this.observers.clear();
		}
	}
	

	/**
	 * A listener already in its code's list is not added twice.
	 */
	public void addObserver(ParcelListener listener) {
		synchronized (this.observers) {
			LinkedList listeners = (LinkedList) this.observers.get(listener.getCode());
			if (listeners == null) {
				listeners = new LinkedList();
				this.observers.put(listener.getCode(), listeners);
				listeners.add(listener);
			} else {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	public void setCallback(ClientCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Like quitAll, but calls onRelease directly on this thread before clearing the table.
	 */
	public void releaseAll() {
		synchronized (this.observers){
			int count = this.observers.size();
			for (int i = 0; i < count; i++) {
				LinkedList listeners = (LinkedList) this.observers.valueAt(i);
				for (ParcelListener listener : (LinkedList<ParcelListener>) listeners) {
					if (listener != null) {
						listener.onRelease();
					}
				}
			}
			this.observers.clear();
		}
	}

	/**
	 * The emptied list is removed, so onTransact treats the code as having no listeners.
	 */
	public void removeObserver(ParcelListener listener) {
		synchronized (this.observers) {
			LinkedList listeners = (LinkedList) this.observers.get(listener.getCode());
			if (listeners != null) {
				listeners.remove(listener);
				listener.onRelease();
				if (listeners.isEmpty()) {
					this.observers.remove(listener.getCode());
				}
			}
		}
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		// 256: 服务端通知客户端强制退出
		if (code == 256 && this.callback != null) { 
			this.callback.forceQuit();
			return super.onTransact(code, data, reply, flags);
		}
		// The sender's pid is exposed through the callback for this thread. It is cleared in
		// finally, so the early returns clear it too.
		int callingProcessId = getCallingPid();
		Log.i("ObsserverBinder", "------------------RECEIVED----------- [" + code + "] callingPid=" + callingProcessId);
		try {
			this.callback.setCallerId(callingProcessId);
			synchronized (this.observers) {
				List ret;
				int receivedCode = data.readInt();
				Log.i("ObserverCode", "code[" + receivedCode + "]");
				if (((ret = (List<ParcelListener>) this.observers.get(receivedCode)) == null) || (ret.isEmpty())) {
					Log.i("ObsserverBinder", "------------------LISTENER IS null--------------");
					return super.onTransact(code, data, reply, flags);
				}
				Log.i("ObsserverBinder", "------------------LISTENER IS OK--------------");
				Parcel clone;
				for (ParcelListener listener : (List<ParcelListener>) ret) {
					if (listener != null) {
						// Each listener gets its own parcel holding only the bytes after the code
						// int, rewound to 0. For example, if the code was read at offset 0, the
						// copy starts at offset 4 of data.
						clone = Parcel.obtain();
						clone.appendFrom(data, data.dataPosition(), data.dataSize() - data.dataPosition());

						clone.setDataPosition(0);
						listener.dispatch(clone);
					}
				}
				Log.i("ObsserverBinder", "------------------LISTENER done--------------");
				return super.onTransact(code, data, reply, flags);
			}

		} finally {
			
			this.callback.clearCallerId();
			
		}
	}
}
