package com.renletro.as;

public interface RemoteListener {

	void post(Runnable run);
}
