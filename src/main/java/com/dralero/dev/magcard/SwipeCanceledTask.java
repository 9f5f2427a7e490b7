package com.dralero.dev.magcard;

//package-protected
class SwipeCanceledTask implements Runnable {
	private final SwipeListenerProxy proxy;

	SwipeCanceledTask(SwipeListenerProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void run() {
		proxy.mListener.onSwipeCanceled();
	}
}
