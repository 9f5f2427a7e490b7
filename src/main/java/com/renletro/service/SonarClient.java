/*
 * Client for the remote sonar service, fetched by name through the SDK's service manager. Incoming
 * byte-array payloads are passed to a SonarListener on the main thread through a Handler. Binding
 * is tried at construction only when the SDK reports a live connection.
 */
package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.api.SonarInterface;
import com.renletro.api.SonarListener;
import com.renletro.biz.ServiceManager2;
import com.renletro.exception.DeviceException;

final class SonarClient implements Handler.Callback, SonarInterface {

	Handler handler = null;
	private com.renletro.sonar.SonarService sonar;
	private SonarCallback stub = new SonarCallback(this);
	private SonarListener listener;
	private WeiposSdk sdk = (WeiposSdk) WeiposSdk.getInstance();
	
	protected SonarClient() throws DeviceException {
		if(sdk.checkConnection()) {
			bindService();
		}
	}
	
	private void bindService() {
		ServiceManager2 serviceManager = sdk.getWuiService();
		try {
			IBinder binder = serviceManager.getService("service_sonar");
			if(binder != null) {
				sonar = com.renletro.sonar.SonarServiceStub.asInterface(binder);
				handler = null;
				// A main-looper handler, so onData runs on the UI thread.
				handler = new Handler(Looper.getMainLooper(), this);
			} else {
				sdk.showError(String.format("不支持 %s能力！", "Sonar"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			sdk.showError(e.getMessage());
		}
	}
	

	@Override
	public boolean handleMessage(Message msg) {
		if(listener != null) {
			// obj must be a byte array; arg1 is not used here.
			listener.onData((byte[])msg.obj);
		}
		return false;
	}

}
