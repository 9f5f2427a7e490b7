package com.dralero.dev.magcard;

//package-protected
class SwipeSuccessTask implements Runnable {
	private final SwipeListenerProxy proxy;
	private final MagCardTrackData trackData;

	SwipeSuccessTask(SwipeListenerProxy proxy, MagCardTrackData trackData) {
		this.proxy = proxy;
		this.trackData = trackData;
	}

	@Override
	public void run() {
		proxy.mListener.onSwipeSuccess(trackData);
	}
}
