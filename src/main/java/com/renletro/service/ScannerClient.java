/*
 * Client for the remote scan service. It gets the service proxy through the SDK's service manager
 * and passes results to a ScannerListener2 on the main thread through a Handler. Binding happens
 * at construction only when the SDK reports a connection; otherwise scanner and handler stay null.
 */
package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renletro.api.ScannerInterface;
import com.renletro.api.ScannerListener2;
import com.renletro.biz.ServiceManager2;
import com.renletro.exception.DeviceException;

final class ScannerClient implements Handler.Callback, ScannerInterface {

	private com.renletro.scanner.ScannerService scanner;
	Handler handler = null;
	private ScannerCallback stub = new ScannerCallback(this);
	private ScannerListener2 listener;
	private WeiposSdk sdk = (WeiposSdk) WeiposSdk.getInstance();
	
	protected ScannerClient() throws DeviceException {
		if(sdk.checkConnection()) {
			bindService();
		}
	}
	
	private void bindService() {
		ServiceManager2 serviceManager = sdk.getWuiService();
		try {
			IBinder binder = serviceManager.getService("service_scan");
			if(binder != null) {
				scanner = com.renletro.scanner.ScannerServiceStub.asInterface(binder);
				handler = null;
				// Rebuilt on each bind and tied to the main looper, so listener calls run on the
				// UI thread.
				handler = new Handler(Looper.getMainLooper(), this);
			} else {
				sdk.showError(String.format("不支持 %s能力！", "Scanner"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			sdk.showError(e.getMessage());
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 carries the status code and obj the text payload; if there is no listener, the
		// message is dropped.
		if(listener != null) {
			listener.onResult(msg.arg1, (String)msg.obj);
		}
		return false;
	}

}
