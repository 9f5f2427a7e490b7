/*
 * Process-wide singleton that connects the app to the system service manager and shares it with
 * the device clients. init first looks the service up directly by reflection and, if that fails,
 * binds to it by intent. The bind path waits on a background thread until the service and its biz
 * sub-service both answer, then marks the connection live. state moves between 0, 1 and 2 under
 * the instance lock, and the death recipient and the disconnect callback reset it. Connection and
 * error events reach the WeiposListener on the main thread through one Handler, and clients call
 * checkConnection, which runs init again when needed.
 */
package com.renletro.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renletro.api.BankCardReader;
import com.renletro.api.PrinterApi;
import com.renletro.api.WeiposInterface;
import com.renletro.api.WeiposListener;
import com.renletro.biz.WeiposServiceStub;
import com.renletro.exception.DeviceException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SDK的核心单例类
 */
public class WeiposSdk implements Handler.Callback, WeiposInterface {
	private static WeiposSdk instance = null;
	
	private static String productProperty = "ro.product.name";
	private static String modelName = "WPOS-3";
	private static Method propertyMethod = null;
	
	WeiposListener listener;
	com.renletro.biz.ServiceManager2 wuiService;
	Context context;
	private String packageName;
	private Handler handler = null;
	// 0: 未连接, 1: 连接中, 2: 已连接
	volatile int state = 0;
	
	private boolean shouldBind = false;
	private int retryCount = 0;
	/**
	 * Posted by scheduleRetry. It runs init again only if no connection attempt has started in the
	 * meantime.
	 */
	private Runnable retryTask = new Runnable() {
		
		@Override
		public void run() {
			if(state == 0) {
				init(context, listener);
			}
		}
	};

	private WeiposSdk() {
		handler = new Handler(Looper.getMainLooper(), this);
	}
	
	/**
	 * Receives the result of the intent bind. waitForService moves the connection work off the
	 * main thread.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("Weipos_SDK", "onServiceConnected:" + service);
			waitForService(service);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("Weipos_SDK", "onServiceDisconnected:" + name);
			resetConnection();
		}
	};
	
	private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
		
		@Override
		public void binderDied() {
			Log.e("Weipos_SDK", "binderDied!restart bind Service!");
			// resetConnection clears listener, so it is saved first and passed back to init to
			// rebind with the same listener.
			WeiposListener savedListener = listener;
			resetConnection();
			init(context, savedListener);
		}
	};
	
	private void onServiceBound(IBinder service) {
		synchronized (WeiposSdk.this) {
			Log.d("Weipos_SDK", "connectedWeiposService:" + state);
			// Both the reflection path and the bind path can reach here. The guard prevents a
			// second death link and a duplicate onConnected.
			if(state != 2) {
				try {
					// A failed death link is only logged, and the connection is still used.
					service.linkToDeath(deathRecipient, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				wuiService = WeiposServiceStub.asInterface(service);
				synchronized (WeiposSdk.this) {
					state = wuiService != null ? 2 : 0;
				}
				// 1: 已连接
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	private void waitForService(final IBinder binder) {
		new Thread() {
			@Override
			public void run() {
				// Polls once a second for up to five minutes, about 300 attempts.
				long timeout = 60 * 5 * 1000;
				long endTime = System.currentTimeMillis() + timeout;
				while(System.currentTimeMillis() < endTime) {
					wuiService = WeiposServiceStub.asInterface(binder);
					if(wuiService != null && wuiService.asBinder().pingBinder()) {
						// service 已启动, 尝试获取biz子服务
						try {
							IBinder biz = wuiService.getService("service_biz");
							// The connection counts as ready only once the biz sub-service also
							// answers, not just the manager binder.
							if(biz != null && biz.isBinderAlive() && biz.pingBinder()) {
								onServiceBound(binder);
								break;
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 超时处理
				if(state != 2) {
					// Also reached after a successful break; in that case state is already 2 and
					// no error is shown.
					showError("连接旺UI服务失败，请重启设备后重试，如果还不行则请联系技术支持！");
				}
			}
		}.start();
	}
	
	private IBinder getServiceBinder(String name) {
		IBinder wuiService = null;
		try {
			Class classService = Class
					.forName("android.os.ServiceManager");
			// Calls the platform's hidden ServiceManager.getService by reflection. Any failure is
			// printed and null is returned, which makes init fall back to the intent bind.
			Method getService = classService.getMethod("getService",
					String.class);
			wuiService = (IBinder) getService.invoke(null,
					name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return wuiService;
	}

	public final static WeiposInterface getInstance() {
		if (instance == null) {
			instance = new WeiposSdk();
		}
		return instance;
	}

	// 绑定服务
	private void bindWuiService() {
		try {
			// Only the intent path sets shouldBind, and a bind that is already in progress or
			// complete is not repeated.
			if (shouldBind && state == 0) {
				Intent intent = new Intent("cn.weipass.action.bizservice");
				intent.setPackage("cn.weipass.service");
				// Returns at once; the connection arrives later in onServiceConnected.
				boolean willBind = context.bindService(intent, connection,
						Context.BIND_AUTO_CREATE);
				Log.d("Weipos_SDK", "willBind:" + willBind);
				if (willBind) {
					synchronized (WeiposSdk.this) {
						state = 1;
					}
				} else {
					// 延迟重试
					scheduleRetry();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			showError(e.getMessage());
		}
	}
	
	private void scheduleRetry() {
		if(retryCount < 5) {
			retryCount++;
			// Delays grow linearly: 30, 60, 90, 120 and 150 seconds for the five retries. After
			// that, the next failure shows the error.
			handler.postDelayed(retryTask, 30000 * retryCount);
		} else {
			// 连接失败
			showError("连接旺UI服务失败，请重启设备后重试，如果还不行则请联系技术支持！");
		}
	}

	@Override
	public PrinterApi getPrinterService() throws DeviceException {
		return (PrinterApi) getService(PrinterApi.class);
	}
	
	/**
	 * Unlike getPrinterService's declared contract, this returns null for unmapped or
	 * unconstructable interfaces instead of throwing.
	 */
	public Object getService(Class clazz) {
		return ServiceFactory.getInstance().getService(clazz);
	}

	@Override
	public void init(Context context, WeiposListener listener) {
		Log.d("Weipos_SDK", "init:" + context);
		this.listener = listener;
		if (context == null) {
			showError("Context 不能为空，请传入正确的参数！");
		} else {
			// The application context is stored so the singleton does not hold on to an Activity.
			this.context = context.getApplicationContext();
			Log.d("Weipos_SDK", "current state:" + state);
			if (state == 2) {
				Log.w("Weipos_SDK", "旺UI服务已经启动！");
			} else if (state == 1) {
				Log.w("Weipos_SDK", "正在连接旺UI服务，请等待！");
			} else {
				packageName = this.context.getPackageName();
				//  尝试反射
				IBinder wui = getServiceBinder("WeiposService");
				Log.d("Weipos_SDK", "find WUI service:" + wui);
				// shouldBind is true only when reflection failed, which is the condition
				// bindWuiService checks.
				this.shouldBind = wui == null;
				if (wui != null) {
					onServiceBound(wui);
				} else {
					bindWuiService();
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		if(listener != null) {
			switch(msg.what) {
			case 0: // 错误
				listener.onError((String)msg.obj);
				break;
			case 1: // 已连接
				listener.onConnected();
				break;
			}
		}
		return false;
	}
	
	void showError(String msg) {
		// what 0 is the error code in handleMessage; if there is no listener, the error is
		// dropped.
		handler.sendMessage(handler.obtainMessage(0, msg));
	}

	@Override
	public BankCardReader getScannerService() throws DeviceException {
		// Returns the BankCardReader implementation from the factory.
		return (BankCardReader) getService(BankCardReader.class);
	}

	void logMissingService(String name) {
		Log.e("Weipos_SDK", String.format("can not found %s Service!", name));
	}
	
	final void resetConnection() {
		wuiService = null;
		if(listener != null) {
			// The old listener is notified before it is cleared. Later events need a new init call
			// to reach any listener.
			listener.onDisconnected();
		}
		listener = null;
		synchronized (WeiposSdk.this) {
			state = 0;
		}
	}

	@Override
	public String getSdkVersion() throws DeviceException {
		// Returns null when not connected; remote failures come out as a DeviceException.
		String version = null;
		if(wuiService != null) {
			try {
				version = wuiService.getVersion();
			} catch (RemoteException e) {
				e.printStackTrace();
				throw new DeviceException(e.getMessage());
			}
		}
		return version;
	}
	
	public com.renletro.biz.ServiceManager2 getWuiService() {
		return wuiService;
	}
	
	public boolean isConnected() {
		// asBinder is checked for null before isBinderAlive and pingBinder are called on it.
		return wuiService != null && wuiService.asBinder() != null && wuiService.asBinder().isBinderAlive() && wuiService.asBinder().pingBinder();
	}

	public boolean checkConnection() {
		boolean result = isConnected();
		if(!result) {
			// While a bind is pending, the call returns false without disturbing it.
			if(state == 1) {
				Log.d("Weipos_SDK", "SDK CONNECTTING");
			} else {
				synchronized (WeiposSdk.this) {
					state = 0; 
				}
				// Only the reflection path connects synchronously. Once an intent bind has
				// started, this check still fails and the error is shown.
				init(context, listener);
				result = isConnected();
				if(result == false) {
					Log.e("Weipos_SDK", "can not found wui service!");
					showError("旺UI服务未完成初始化，请稍后重试！");
				}
			}
		}
		return result;
	}

	public String getPackageName() {
		return packageName;
	}
}
