package com.dralero.frame.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 状态栏网络/时钟/水印显示的控制服务
 */
public interface INetWorkController extends IInterface {
	boolean canWifiMobileCoexsit() throws RemoteException;

	String getDateFormat() throws RemoteException;

	int getLocationX() throws RemoteException;

	int getLocationY() throws RemoteException;

	String getTimeFormat() throws RemoteException;

	int getViewColor() throws RemoteException;

	String getWaterMarDescriptionContent() throws RemoteException;

	float getWaterMarkAlpha() throws RemoteException;

	int getWaterMarkColor() throws RemoteException;

	String getWaterMarkLogoContent() throws RemoteException;

	boolean isClockViewEnbale() throws RemoteException;

	boolean isDateEnabel() throws RemoteException;

	boolean isEthViewEnable() throws RemoteException;

	boolean isNetworkViewEnable() throws RemoteException;

	boolean isSignalViewEnable() throws RemoteException;

	boolean isWaterMarkOn() throws RemoteException;

	boolean isWifiViewEnable() throws RemoteException;

	void restore() throws RemoteException;

	void setClockViewEnable(boolean enable) throws RemoteException;

	void setDateEnable(boolean enable) throws RemoteException;

	void setDateFormat(String format) throws RemoteException;

	void setDigitalClockColor(int color) throws RemoteException;

	void setEthViewEnable(boolean enable) throws RemoteException;

	void setLocation(int x, int y) throws RemoteException;

	void setNetworkViewEnable(boolean enable) throws RemoteException;

	void setSignalViewEnable(boolean enable) throws RemoteException;

	void setTimeFormat(String format) throws RemoteException;

	void setViewColor(int color) throws RemoteException;

	void setWaterMarkAlpha(float alpha) throws RemoteException;

	void setWaterMarkColor(int color) throws RemoteException;

	void setWaterMarkDescriptionContent(String content) throws RemoteException;

	void setWaterMarkLogoContent(String content) throws RemoteException;

	void setWifiMobileCoexsit(boolean enable) throws RemoteException;

	void setWifiViewEnable(boolean enable) throws RemoteException;

	/**
	 * 服务端基类：只支持同进程的本地对象，无任何文件给出其事务码
	 */
	public static abstract class Stub extends Binder implements INetWorkController {
		private static final String DESCRIPTOR = "com.dralero.frame.aidl.INetWorkController";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static INetWorkController asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof INetWorkController) {
				return (INetWorkController) iin;
			}
			throw new UnsupportedOperationException(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
