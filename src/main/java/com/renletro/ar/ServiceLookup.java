package com.renletro.ar;

import android.os.IBinder;
import android.os.ServiceManager;

class ServiceLookup {

	static IBinder get(String name) {
		return ServiceManager.getService(name);
	}
}
