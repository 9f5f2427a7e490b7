/*
 * Client for the remote business-provider service. When it binds, it registers the app's package
 * name together with a local callback stub. sendMessage queues a result or an error, and
 * handleMessage passes it to the app's BizListener on the main thread.
 */
package com.renletro.service;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.api.BizInterface;
import com.renletro.api.BizListener;
import com.renletro.biz.ServiceManager2;
import com.renletro.exception.DeviceException;

import java.util.List;

final class BizServiceClient implements Handler.Callback, BizInterface {

	private BizCallbackStub stub = new BizCallbackStub(this);
	private com.renletro.bizprovider.BizProviderService bizProvider;
	private Handler handler = null;
	private BizListener callback;
	private WeiposSdk sdk = (WeiposSdk) WeiposSdk.getInstance();

	BizServiceClient() throws DeviceException {
		if(sdk.checkConnection()) {
			bindService();
		}
	}
	
	private void bindService() {
		ServiceManager2 serviceManager = sdk.getWuiService();
		try {
			IBinder binder = serviceManager.getService("service_biz_provider");
			if (binder != null) {
				bizProvider = com.renletro.bizprovider.BizProviderServiceStub.asInterface(binder);
				if (bizProvider != null) {
					// The handler is created only after registration succeeds; without a provider,
					// sendMessage logs and drops every message.
					bizProvider.register(sdk.getPackageName(), stub);
					handler = null;
					handler = new Handler(Looper.getMainLooper(), this);
				}
			} else {
				sdk.showError(String.format("不支持 %s能力！", "ServiceManager"));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			sdk.showError(e.getMessage());
		}
	}

	final void sendMessage(int what, Object obj, int arg1) {
		if (handler != null) {
			// what 0 carries a List result with a count or code in arg1, and what 1 carries an
			// error string, matching the switch in handleMessage.
			Message msg = handler.obtainMessage(what);
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg1;
			handler.sendMessage(msg);
		} else {
			Log.e("ServiceManager", "缺少Handler！");
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (callback != null) {
			switch(msg.what) {
			case 0: // 结果
				callback.onResult((List)msg.obj, msg.arg1);
				break;
			case 1: // 错误
				callback.onError((String)msg.obj);
				break;
			}
			// Clearing obj releases the payload before the Message goes back to the pool. Unknown
			// codes are ignored but still cleared.
			msg.obj = null;
		} else {
			Log.e("ServiceManager", "缺少回调对象！");
		}
		return false;
	}

}
