/*
 * Client for a remote service, bound through an intent action, that controls on-screen network,
 * clock, date and watermark views. initConnection binds the service. When it connects, the binder
 * is wrapped as an INetWorkController proxy and the listener's connected() is called, and after
 * that the getters and setters forward to the proxy. Calls made before connection behave
 * differently: those that call checkThread throw IllegalAccessError, some setters do nothing, and
 * a few call the proxy directly. disConnect unbinds the service.
 */
package com.dralero.frame.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class NetWorkViewController {
	private Context mContext;

	/**
	 * Null until onServiceConnected runs on the main thread; every forwarding call reads it.
	 */
	INetWorkController controller;

	/**
	 * Set in initConnection; it may be null, which each callback checks.
	 */
	OnServiceStateChangeListener changeListener;
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface returns the local object when the binder is in the same process,
			// otherwise a proxy that sends each call over IPC.
			controller = INetWorkController.Stub.asInterface(service);
			if (changeListener != null) {
				changeListener.connected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the listener is told; controller is not cleared, so checkThread still passes
			// and calls on the old proxy throw RemoteException.
			if (changeListener != null) {
				changeListener.disConnected();
			}
		}
	};

	public NetWorkViewController(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Throws IllegalAccessError when controller is still null; it is an Error, not an Exception,
	 * so callers catching Exception will not catch it.
	 */
	private void checkThread() {
		if (controller == null) {
			throw new IllegalAccessError("service haven't been connected");
		}
	}

	/**
	 * 判断WIFI和MOBILE是否共存
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean canWifiMobileCoexsit() throws RemoteException {
		// Has no checkThread, so before connection this fails with NullPointerException rather
		// than IllegalAccessError.
		return controller.canWifiMobileCoexsit();
	}

	public void disConnect() {
		// unbindService throws IllegalArgumentException when the connection is not bound, for
		// example when called twice or after a failed bind.
		mContext.unbindService(serviceConnection);
	}

	/**
	 * 获得日期格式
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public String getDateFormat() throws RemoteException {
		checkThread();
		return controller.getDateFormat();
	}

	/**
	 * 获得时间格式
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public String getTimeFormat() throws RemoteException {
		checkThread();
		return controller.getTimeFormat();
	}

	/**
	 * 获得视图颜色
	 * 
	 * @return
	 * @throws NumberFormatException
	 * @throws RemoteException
	 */
	public int getViewColor() throws NumberFormatException, RemoteException {
		checkThread();
		return controller.getViewColor();
	}

	/**
	 * 获得显示框的X坐标。
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getViewX() throws RemoteException {
		checkThread();
		// The proxy calls this coordinate location X; setLocation sets both coordinates in one
		// call.
		return controller.getLocationX();
	}

	/**
	 * 获得显示框的y坐标
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getViewY() throws RemoteException {
		checkThread();
		return controller.getLocationY();
	}

	/**
	 * 获得水印透明度
	 * 
	 * @return
	 * @throws NumberFormatException
	 * @throws RemoteException
	 */
	public float getWaterMarkAlpha() throws NumberFormatException, RemoteException {
		checkThread();
		return controller.getWaterMarkAlpha();
	}

	/**
	 * 获得水印颜色
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public int getWaterMarkColor() throws RemoteException {
		checkThread();
		return controller.getWaterMarkColor();
	}

	/**
	 * 获得水印描述文字
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public String getWaterMarkDescriptionContent() throws RemoteException {
		checkThread();
		return controller.getWaterMarDescriptionContent();
	}

	/**
	 * 获得水印Logo内容
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public String getWaterMarkLogoContent() throws RemoteException {
		checkThread();
		return controller.getWaterMarkLogoContent();
	}

	public void initConnection(OnServiceStateChangeListener onServiceStateChangeListener) {
		// Stored before binding so that callbacks fired by the bind see the listener.
		this.changeListener = onServiceStateChangeListener;
		try {
			// The intent carries only an action; newer Android releases reject such implicit
			// intents in bindService with IllegalArgumentException, which lands in the catch
			// below. A false return from bindService is not reported to the listener.
			mContext.bindService(new Intent("com.dralero.frame.networkcontroller"), serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			if (onServiceStateChangeListener != null) {
				onServiceStateChangeListener.onConnectedError(e);
			}
		}
	}

	/**
	 * 判断时钟是否显示中
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean isClockViewEnable() throws RemoteException {
		checkThread();
		return controller.isClockViewEnbale();
	}

	/**
	 * 判断日期是否显示中
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean isDateEnable() throws RemoteException {
		checkThread();
		return controller.isDateEnabel();
	}

	public boolean isEthViewEnable() throws RemoteException {
		checkThread();
		return controller.isEthViewEnable();
	}

	public boolean isNetWorkViewEnable() throws RemoteException {
		checkThread();
		return controller.isNetworkViewEnable();
	}

	/**
	 * 判断信号图标是否显示
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean isSignalViewEnable() throws RemoteException {
		checkThread();
		return controller.isSignalViewEnable();
	}

	/**
	 * 水印是否开启
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean isWaterMarkOn() throws RemoteException {
		checkThread();
		return controller.isWaterMarkOn();
	}

	/**
	 * 判断WIFI图标是否显示
	 * 
	 * @return
	 * @throws RemoteException
	 */
	public boolean isWifiViewEnable() throws RemoteException {
		checkThread();
		return controller.isWifiViewEnable();
	}

	/**
	 * 恢复出厂默认属性
	 * 
	 * @throws RemoteException
	 */
	public void restore() throws RemoteException {
		checkThread();
		if (controller != null) {
			controller.restore();
		}
	}

	/**
	 * 设置时钟显示与否
	 * 
	 * @param enable
	 * @throws RemoteException
	 */
	public void setClockViewEnable(boolean enable) throws RemoteException {
		// No checkThread here, so before connection this returns without changing anything; the
		// other setters that only test controller behave the same way.
		if (controller != null) {
			controller.setClockViewEnable(enable);
		}
	}

	/**
	 * 设置日期可见性
	 * 
	 * @param enable
	 * @throws RemoteException
	 */
	public void setDateEnable(boolean enable) throws RemoteException {
		if (controller != null)
			controller.setDateEnable(enable);
	}

	/**
	 * 设置日期格式
	 * 
	 * @param format
	 * @throws RemoteException
	 */
	public void setDateFormat(String format) throws RemoteException {
		// Throws IllegalAccessError before connection, like the other setters that call
		// checkThread.
		checkThread();
		if (controller != null)
			controller.setDateFormat(format);
	}

	/**
	 * 设置时钟控件颜色
	 * 
	 * @param color
	 * @throws RemoteException
	 */
	public void setDigitalClockColor(int color) throws RemoteException {
		if (controller != null)
			controller.setDigitalClockColor(color);
	}

	public void setEthViewEnable(boolean enable) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setEthViewEnable(enable);
	}

	public void setLocation(int x, int y) throws RemoteException {
		// Both coordinates go in one remote call; getViewX and getViewY read them back separately.
		checkThread();
		if (controller != null)
			controller.setLocation(x, y);
	}

	public void setNetworkViewEnable(boolean enable) throws RemoteException {
		if (controller != null)
			controller.setNetworkViewEnable(enable);
	}

	/**
	 * 设置信号是否可见
	 * 
	 * @param enable
	 * @throws RemoteException
	 */
	public void setSignalViewEnable(boolean enable) throws RemoteException {
		if (controller != null)
			controller.setSignalViewEnable(enable);
	}

	/**
	 * 设置时间格式
	 * 
	 * @param format
	 * @throws RemoteException
	 */
	public void setTimeFormat(String format) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setTimeFormat(format);
	}

	/**
	 * 设置视图颜色
	 * 
	 * @param color
	 * @throws RemoteException
	 */
	public void setViewColor(int color) throws RemoteException {
		if (controller != null)
			controller.setViewColor(color);
	}

	/**
	 * 设置水印透明度
	 * 
	 * @param alpha
	 * @throws RemoteException
	 */
	public void setWaterMarkAlpha(float alpha) throws RemoteException {
		if (controller != null)
			controller.setWaterMarkAlpha(alpha);
	}

	/**
	 * 设置水印颜色
	 * 
	 * @param color
	 * @throws RemoteException
	 */
	public void setWaterMarkColor(int color) throws RemoteException {
		checkThread();
		// Relies on checkThread alone to keep a null controller from reaching this call.
		controller.setWaterMarkColor(color);
	}

	/**
	 * 设置水印文字描述
	 * 
	 * @param content
	 * @throws RemoteException
	 */
	public void setWaterMarkDescriptionContent(String content) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setWaterMarkDescriptionContent(content);
	}

	/**
	 * 设置水印logo内容
	 * 
	 * @param content
	 * @throws RemoteException
	 */
	public void setWaterMarkLogoContent(String content) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setWaterMarkLogoContent(content);
	}

	/**
	 * 是否允许WIFI与Mobile共存
	 * 
	 * @param enable
	 * @throws RemoteException
	 */
	public void setWifiMobileCoexsit(boolean enable) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setWifiMobileCoexsit(enable);
	}

	public void setWifiViewEnable(boolean enable) throws RemoteException {
		checkThread();
		if (controller != null)
			controller.setWifiViewEnable(enable);
	}
}
