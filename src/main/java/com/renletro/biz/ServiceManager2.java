package com.renletro.biz;

import android.app.Notification;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * 旺POS服务 (cn.weipass.service.IWeiposService)
 */
public interface ServiceManager2 extends IInterface {

	IBinder getService(String name) throws RemoteException;

	String getVersion() throws RemoteException;

	void showNotification(int id, Notification notification) throws RemoteException;

	void cancelNotification(String tag) throws RemoteException;

	List<String> getNames() throws RemoteException;
}
