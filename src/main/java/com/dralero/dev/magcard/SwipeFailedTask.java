package com.dralero.dev.magcard;

//package-protected
class SwipeFailedTask implements Runnable {
	private final SwipeListenerProxy proxy;
	private final int errorcode;
	private final String failreason;

	SwipeFailedTask(SwipeListenerProxy proxy, int errorcode, String failreason) {
		this.proxy = proxy;
		this.errorcode = errorcode;
		this.failreason = failreason;
	}

	@Override
	public void run() {
		proxy.mListener.onSwipeFailed(errorcode, failreason);
	}
}
