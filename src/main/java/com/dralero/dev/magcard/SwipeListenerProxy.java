/*
 * Receives swipe results from the service as a Binder listener and reposts each one to the
 * manager's main-thread Handler as a task. The caller's OnSwipedListener therefore runs on the
 * main thread rather than on the Binder thread that delivered the call. Each task is given this
 * proxy, whose mListener field holds the wrapped listener.
 */
package com.dralero.dev.magcard;

import android.os.RemoteException;

//package-protected
class SwipeListenerProxy extends OnSwipedListenerStub {
	OnSwipedListener mListener;
	final MagCardManager manager;

	public SwipeListenerProxy(MagCardManager manager, OnSwipedListener mListener) {
		this.manager = manager;
		this.mListener = mListener;
	}

	@Override
	public void onSwipeCanceled() throws RemoteException {
		manager.mHandler.post(new SwipeCanceledTask(this));
	}

	@Override
	public void onSwipeFailed(int errorcode, String failreason)
			throws RemoteException {
		manager.mHandler.post(new SwipeFailedTask(this, errorcode, failreason));
	}

	@Override
	public void onSwipeSuccess(final MagCardTrackData trackData)
			throws RemoteException {
		manager.mHandler.post(new SwipeSuccessTask(this, trackData));
	}

}
