package com.renletro.ar;

interface ClientCallback {

	void forceQuit();

	void setCallerId(int callerId);

	void clearCallerId();
}
