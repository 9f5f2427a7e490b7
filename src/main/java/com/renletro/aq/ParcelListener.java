/*
 * Base for callbacks that take a Parcel for one numeric code and run onParcel and onQuit as posted
 * tasks. dispatch and quitAsync both go through post. post runs the task inline when immediate is
 * set. Otherwise it hands the task to the RemoteListener if one is set, and failing that to this
 * listener's Handler.
 */
package com.renletro.aq;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.renletro.as.RemoteListener;

public abstract class ParcelListener {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	private boolean immediate;
	private RemoteListener remoteListener = null;
	private Handler handler = null;

	public ParcelListener() {
		this(Looper.getMainLooper());
	}

	/**
	 * A Handler is made only for a non-main looper. For the main looper the field stays null and
	 * getHandler falls back to the shared main-thread handler.
	 */
	public ParcelListener(Looper looper) {
		if (looper != Looper.getMainLooper()) {
			this.handler = new Handler(looper);
		}
	}

	protected abstract void onParcel(Parcel data);

	protected final void post(final Runnable run) {
		if (immediate) {
			run.run();
		} else if (getRemote() != null) {
			getRemote().post(run);
		} else {
			getHandler().post(run);
		}
	}

	public final void dispatch(final Parcel data) {
		post(new Runnable() {
			@Override
			public void run() {
				onParcel(data);
			}
		});
	}

	public abstract int getCode();

	public void onRelease() {
	}

	protected final Handler getHandler() {
		if (this.handler == null) {
			return mainHandler;
		}
		return this.handler;
	}

	protected final RemoteListener getRemote() {
		return this.remoteListener;
	}

	public final void quitAsync() {
		post(new Runnable() {
			@Override
			public void run() {
				onQuit();
			}
		});
	}

	public abstract void onQuit();

}
